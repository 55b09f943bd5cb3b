package app.update

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.game.KwCard
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/** The dialogs that AppUpdateHost shows, one for each update state. */
object UpdateDialogs {

    /**
     * Offers [manifest]'s update: version, size and notes, and "Update now" ([onUpdate]). A required
     * update can't be dismissed; an optional one is dismissed by back or a tap outside.
     */
    @Composable
    fun UpdatePromptDialog(manifest: UpdateManifest?, isRequired: Boolean, onUpdate: () -> Unit, onDismiss: () -> Unit) {
        val language = LocalConfiguration.current.locales[0].language
        Dialog(
            onDismissRequest = { if (!isRequired) onDismiss() },
            properties = DialogProperties(dismissOnBackPress = !isRequired, dismissOnClickOutside = !isRequired),
        ) {
            KwCard(Modifier.fillMaxWidth()) {
                UpdateIconContent(updateAvailable = true)
                UpdateAvailableContent(true, manifest, language, onDismiss, onUpdate)
            }
        }
    }

    /**
     * A step of the update: [title], then [message] with a progress bar when [progress] is set
     * (negative: indeterminate) and [detail] below. "Update now" runs [onConfirm] unless it is the
     * no-op; [secondaryLabel] labels [onSecondary]. Unless [dismissible], back and taps outside do
     * nothing.
     */
    @Composable
    fun UpdateStatusDialog(
        title: String,
        message: String,
        detail: String,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
        secondaryLabel: String? = null,
        onSecondary: (() -> Unit)? = null,
        progress: Float? = null,
        dismissible: Boolean = true,
    ) {
        Dialog(
            onDismissRequest = { if (dismissible) onDismiss() },
            properties = DialogProperties(dismissOnBackPress = dismissible, dismissOnClickOutside = dismissible),
        ) {
            KwCard(Modifier.fillMaxWidth()) {
                Text(title, color = AppColors.textSecondary, style = Typography.caption)
                val primary = if (onConfirm === NO_OP) "" else stringResource(R.string.update_now)
                UpdateMessageContent(message, progress, primary, onConfirm, secondaryLabel, onSecondary)
                if (detail.isNotBlank()) {
                    Text(detail, Modifier.padding(top = Spacing.md), color = AppColors.textSecondary, style = Typography.caption)
                }
            }
        }
    }
}
