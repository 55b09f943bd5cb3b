/*
 * Builds the form for reporting a player: a title naming the player, one radio row per
 * BoardUpdateScope entry, a free-text note, an optional confirmation checkbox and a submit button.
 * The caller owns every piece of state through the MutableState parameters; this composable only
 * reads them to draw and writes them on user input. Submit calls onSubmit with the chosen reason,
 * the note text and the checkbox value at that moment, and the button is enabled only once a
 * reason is chosen.
 */
package app.account.actions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.theme.Dimens
import app.ui.theme.AppShapes
import com.zalritec.khelwala.R as Res

/**
 * The content of [ReportPlayerSheet]'s bottom sheet.
 */
@Composable
internal fun ColumnScope.ReportPlayerSheetContent(
    playerName: String,
    selectedReason: MutableState<BoardUpdateScope?>,
    noteState: MutableState<String>,
    showCheckbox: Boolean,
    checkedState: MutableState<Boolean>,
    onSubmit: (BoardUpdateScope, String, Boolean) -> Unit,
    isLoading: Boolean,
) {
    // The inner Column scrolls vertically, so a long reason list or a grown note field still
    // reaches the submit button inside the sheet.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(Res.string.account_report_sheet_title, playerName),
            color = AppColors.textPrimary,
            style = Typography.title,
        )
        Spacer(Modifier.height(Spacing.small))
        Text(
            text = stringResource(Res.string.account_report_sheet_reason_label),
            color = AppColors.textSecondary,
            style = Typography.label,
        )
        Spacer(Modifier.height(Spacing.large))
        // Rows follow the declaration order of BoardUpdateScope.entries, and all rows write to one
        // shared selectedReason, so at most one reason is selected at a time. The whole row is
        // clickable with the radio-button role, so tapping the label also selects it, and clip
        // keeps the click ripple inside the row's rounded shape.
        BoardUpdateScope.entries.forEach { reason ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppShapes.small)
                    .clickable(
                        role = Role.RadioButton,
                        onClick = { selectedReason.value = reason },
                    )
                    .padding(vertical = Spacing.extraSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This repeats the row's click handler so a tap on the button itself also selects;
                // writing the same reason again changes nothing.
                RadioButton(
                    selected = selectedReason.value == reason,
                    onClick = { selectedReason.value = reason },
                    colors = RadioButtonDefaults.colors(selectedColor = AppColors.accent),
                )
                Text(
                    text = stringResource(reason.labelRes),
                    color = AppColors.textPrimary,
                    style = Typography.body,
                )
            }
        }
        Spacer(Modifier.height(Spacing.medium))
        // The footer shows the note's current character count, for example 4 after typing "spam";
        // no length limit is applied here. The field grows from two lines up to four.
        OutlinedTextField(
            value = noteState.value,
            onValueChange = { noteState.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(Res.string.account_report_sheet_note_placeholder)) },
            supportingText = {
                Text(
                    text = stringResource(
                        Res.string.account_report_sheet_note_footer,
                        noteState.value.length,
                    ),
                    style = Typography.caption,
                    color = AppColors.textMuted,
                )
            },
            maxLines = 4,
            minLines = 2,
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = AppColors.accent),
        )
        // When showCheckbox is false the row is not drawn, but checkedState is still passed to
        // onSubmit, so the caller's initial value is what arrives.
        if (showCheckbox) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppShapes.small)
                    .clickable(role = Role.Checkbox) {
                        // A tap anywhere on the row flips the value, while the Checkbox's own
                        // handler sets the new value directly.
                        checkedState.value = !checkedState.value
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = checkedState.value,
                    onCheckedChange = { checkedState.value = it },
                    colors = CheckboxDefaults.colors(checkedColor = AppColors.accent),
                )
                Text(
                    text = stringResource(Res.string.account_report_sheet_confirm_checkbox),
                    color = AppColors.textPrimary,
                    style = Typography.body,
                )
            }
        }
        Spacer(Modifier.height(Spacing.extraLarge))
        val submitLabel = stringResource(Res.string.account_report_sheet_submit)
        // This is recomputed on every recomposition, so the button turns on as soon as a reason is
        // picked.
        val canSubmit = selectedReason.value != null
        // onClick checks selectedReason for null again through let, so a click with no reason
        // selected never calls onSubmit.
        ChunkyButton(
            text = submitLabel,
            onClick = {
                selectedReason.value?.let { reason ->
                    onSubmit(reason, noteState.value, checkedState.value)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Danger,
            enabled = canSubmit,
            loading = isLoading,
            height = Dimens.buttonHeight,
        )
        // This adds space below the button at the end of the scrolling content.
        Spacer(Modifier.height(Spacing.large))
    }
}
