/*
 * Shows the result of an update check inside the caller's column: a title chosen by
 * updateAvailable, then optional version, download size and changelog lines read from the
 * UpdateManifest, then a row of buttons. Each optional line appears only when its text is
 * non-blank, so a null manifest leaves just the title and buttons. The caller handles dismissing
 * and updating through the two callbacks. The only state kept here is the changelog's scroll
 * position.
 */
package app.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalritec.khelwala.R
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import java.util.Locale
import app.ui.game.ChunkyButton

@Composable
internal fun ColumnScope.UpdateAvailableContent(
    updateAvailable: Boolean,
    updateInfo: UpdateManifest?,
    language: String,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit,
) {
    Text(
        text = stringResource(if (updateAvailable) R.string.update_available else R.string.no_update),
        color = AppColors.text,
        style = Typography.titleStyle,
    )
    Spacer(modifier = Modifier.height(Spacing.small))
    val version = updateInfo?.version.orEmpty()
    if (version.isNotBlank()) {
        Text(
            text = stringResource(R.string.new_version, version),
            color = AppColors.secondaryText,
            style = Typography.bodyStyle,
        )
    }
    // A missing manifest or missing size becomes 0, which the first branch turns into an empty
    // string, so the size line is hidden.
    val sizeBytes = updateInfo?.size ?: 0L
    val sizeText = when {
        sizeBytes <= 0L -> ""
        // Locale.US keeps a dot as the decimal separator on any device; for example, 1,572,864
        // bytes gives 1,572,864 / 1,048,576 = 1.5, shown as "1.5 MB".
        sizeBytes >= (1024 * 1024) -> String.format(Locale.US, "%.1f MB", sizeBytes / 1_048_576.0)
        else -> "${(sizeBytes + 1023) / 1024} KB"
    }
    if (sizeText.isNotBlank()) {
        Text(
            text = stringResource(R.string.update_size, sizeText),
            color = AppColors.text,
            style = Typography.captionStyle,
        )
    }
    // Hindi notes fall back to the default notes when blank.
    val notes = when {
        // A null manifest yields null, and the orEmpty below turns it into a blank string, which
        // hides the whole changelog block.
        updateInfo == null -> null
        language == "hi" -> updateInfo.notesHi.ifBlank { updateInfo.notes }
        else -> updateInfo.notes
    }.orEmpty()
    if (notes.isNotBlank()) {
        Spacer(modifier = Modifier.height(Spacing.medium))
        Text(
            text = stringResource(R.string.changelog),
            color = AppColors.secondaryText,
            style = Typography.bodyStyle,
        )
        Spacer(modifier = Modifier.height(Spacing.xsmall))
        // The changelog is capped at 220dp and scrolls inside that height, so long notes cannot
        // push the buttons out of view.
        Column(
            modifier = Modifier
                .heightIn(max = 220.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = notes,
                color = AppColors.text,
                style = Typography.captionStyle,
            )
        }
    }
    Spacer(modifier = Modifier.height(Spacing.large))
    // Buttons with weight 1f split the row evenly when both are present; a lone button takes the
    // full width.
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
        // The OK button, the only caller of onDismiss here, appears only when no update is
        // available.
        if (!updateAvailable) {
            ChunkyButton(
                text = stringResource(R.string.ok),
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Secondary,
                height = Dimens.buttonHeight,
                onClick = onDismiss,
            )
        }
        // The update button has no condition, so it shows in both states.
        ChunkyButton(
            text = stringResource(R.string.update_now),
            modifier = Modifier.weight(1f),
            style = ButtonStyle.Primary,
            height = Dimens.buttonHeight,
            onClick = onUpdate,
        )
    }
}
