/*
 * Renders the pass-and-play seat sheet into a caller's column from state held outside it. A
 * MutableIntState sets how many seats show, and parallel per-seat lists hold computer flags,
 * computer labels, typed names and placeholder hints. Tapping a count button rewrites the count,
 * which makes the per-seat loop draw that many rows. Typing writes only the typed-name list, and
 * the switch writes only the flag list. The play button hands all of that state, with onPlay, to a
 * ResultsCollector.
 */
package app.difficulty

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton

/**
 * Content of the pass-and-play bottom sheet: player-count choice,
 * one name field (and optional computer switch) per seat, and the play button.
 */
internal class SeatSheetContent(
    private val range: IntProgression,
    private val showHint: Boolean,
    private val selectedCount: MutableIntState,
    private val flags: SnapshotStateList<Boolean>,
    private val onLabels: ArrayList<String>,
    private val offLabels: SnapshotStateList<String>,
    private val showSwitch: Boolean,
    private val hints: ArrayList<String>,
    private val onPlay: (List<HubSeat>) -> Unit,
) : @Composable ColumnScope.() -> Unit {
    /**
     * Called with the column receiver as its argument. Reading selectedCount and flags here
     * subscribes this call to them, so clicks that write them recompose the sheet.
     */
    @Composable
    override fun invoke(
        scope: ColumnScope
    ) {
        Text(
            stringResource(R.string.seat_sheet_title),
            style = Typography.title,
            color = AppColors.textPrimary,
        )
        Text(
            stringResource(R.string.seat_sheet_subtitle),
            style = Typography.body,
            color = AppColors.textSecondary,
            modifier = Modifier.padding(top = Spacing.small),
        )
        Spacer(Modifier.height(Spacing.extraLarge))

        // Player-count row.
        if (range.first != range.last) {
            // Shown only when the range's first and last values differ; for 2..2 the count is
            // fixed and no choice is offered.
            Text(
                stringResource(R.string.seat_players_label),
                style = Typography.label,
                color = AppColors.textPrimary,
            )
            Spacer(Modifier.height(Spacing.medium))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.medium),
            ) {
                var n = range.first
                // Walks the progression in either direction: 2..4 yields 2, 3, 4 and 4 downTo 2
                // yields 4, 3, 2. An IntProgression step is never zero.
                while ((range.step > 0 && n <= range.last) || (range.step < 0 && range.last <= n)) {
                    // Copied into a val so each click lambda keeps its own count; a lambda
                    // capturing the mutable n would see its final value instead.
                    val count = n
                    val label = count.toString()
                    // Each button takes an equal share of the row. The one matching the current
                    // count is styled Primary and the rest Secondary, and remember(count) keeps
                    // each click lambda across recompositions.
                    ChunkyButton(
                        text = label,
                        onClick = remember(count) { { selectedCount.intValue = count } },
                        modifier = Modifier.weight(1f),
                        style = if (selectedCount.intValue == count) ButtonStyle.Primary else ButtonStyle.Secondary,
                        height = Dimens.smallButton,
                    )
                    n += range.step
                }
            }
            Spacer(Modifier.height(Spacing.large))
        }

        // Per-seat blocks.
        for (index in 0 until selectedCount.intValue) {
            val idx = index
            // Every per-seat list must hold at least selectedCount entries, because index runs
            // from 0 until that count and indexes flags, onLabels, offLabels and hints.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With the flag on, the field shows the fixed onLabels entry and is disabled.
                // Edits only ever write offLabels, so a typed name survives toggling the seat to
                // computer and back.
                OutlinedTextField(
                    value = if (flags[idx]) onLabels[idx] else offLabels[idx],
                    onValueChange = remember(idx) { { raw: String -> offLabels[idx] = raw } },
                    singleLine = true,
                    enabled = !flags[idx],
                    textStyle = Typography.input.copy(color = AppColors.textPrimary),
                    placeholder = {
                        Text(hints[idx])
                    },
                    modifier = Modifier.weight(1f),
                    shape = AppShapes.medium,
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = AppColors.accent,
                        focusedBorderColor = AppColors.accent,
                        unfocusedBorderColor = AppColors.border,
                    ),
                )
                // Without the switch, a seat's flag is never changed here, so its field keeps
                // whatever flags already holds.
                if (showSwitch) {
                    Spacer(Modifier.width(Spacing.large))
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Switch(
                            checked = flags[idx],
                            onCheckedChange = remember(idx) { { v: Boolean -> flags[idx] = v } },
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = AppColors.switchThumb,
                                checkedTrackColor = AppColors.accent,
                                uncheckedTrackColor = AppColors.switchTrackOff,
                                uncheckedBorderColor = AppColors.outline,
                            ),
                        )
                        Text(
                            stringResource(R.string.bot_switch_label),
                            style = Typography.caption,
                            color = AppColors.textSecondary,
                        )
                    }
                }
            }
        }

        // The same flag that shows this red text also disables the play button below.
        if (showHint) {
            Text(
                stringResource(R.string.seat_name_placeholder),
                style = Typography.body,
                color = AppColors.error,
                modifier = Modifier.padding(top = Spacing.small),
            )
        }
        Spacer(Modifier.height(Spacing.extraLarge))
        // A new ResultsCollector is built on each recomposition from the same state holders, with
        // hints passed as fallbacks and onPlay as the result callback.
        ChunkyButton(
            text = stringResource(R.string.seat_play),
            onClick = ResultsCollector(
                onResult = onPlay,
                selectedCount = selectedCount,
                checkedFlags = flags,
                labels = onLabels,
                inputs = offLabels,
                fallbacks = hints,
            ),
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Play,
            enabled = !showHint,
        )
        Spacer(Modifier.height(Spacing.large))
    }
}
