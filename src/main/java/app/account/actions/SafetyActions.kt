/*
 * Declares the player menu's actions, the report reasons and a row composable for the safety
 * sheets' menus. Each report reason pairs a label string resource with the value sent to the
 * server, which reportPlayer passes on as apiValue. The row helper greys out both icon and label
 * when disabled and turns off its click in the same step.
 */
package app.account.actions

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/** The player menu's actions, in the order the menu lists them. */
enum class ChatActions { REMOVE_FRIEND, BLOCK, REPORT }

/** Why a player is reported; [apiValue] is what the server stores. */
enum class BoardUpdateScope(@StringRes val labelRes: Int, val apiValue: String) {
    /**
     * Renaming a constant or its label only changes the app, but editing an apiValue changes what
     * the server receives for that reason.
     */
    CHEATING(R.string.report_reason_cheating, "cheating"),
    ABUSE(R.string.report_reason_abuse, "abuse"),
    INAPPROPRIATE_NAME(R.string.report_reason_name, "inappropriate_name"),
    SPAM(R.string.report_reason_spam, "spam"),
    OTHER(R.string.report_reason_other, "other"),
}

/** The safety sheets' row helpers. */
object DiceColors {
    /** A menu row: icon and label, the whole row clickable. */
    @Composable
    fun iconButton(icon: ImageVector, label: String, onClick: () -> Unit, enabled: Boolean = true) {
        // Clipping before clickable keeps the press ripple inside the card shape. Padding after
        // clickable makes the padded area part of the touch target.
        Row(
            Modifier.fillMaxWidth().clip(AppShapes.card).clickable(enabled = enabled, onClick = onClick)
                .padding(vertical = Spacing.md, horizontal = Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No description, since the label beside the icon already names the row.
            Icon(icon, contentDescription = null, tint = if (enabled) AppColors.textPrimary else AppColors.textMuted)
            Spacer(Modifier.width(Spacing.md))
            Text(label, color = if (enabled) AppColors.textPrimary else AppColors.textMuted, style = Typography.body)
        }
    }
}
