package app.account.actions

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import games.voice.RoundButton

/**
 * Redraws an icon-and-label action with the captured arguments.
 *
 * Mode 0 renders [DiceColors.iconButton]; any other mode renders [RoundButton].
 */
internal class SafetyIconAction(
    private val mode: Int,
    private val icon: ImageVector,
    private val label: String,
    private val onClick: () -> Unit,
    private val enabled: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Both branches pass the same four captured values; RoundButton takes them by position, so
        // its parameters must stay in the order icon, label, onClick, enabled.
        when (mode) {
            0 -> DiceColors.iconButton(
                icon = icon, label = label, onClick = onClick, enabled = enabled)
            else -> RoundButton(
                icon, label, onClick, enabled)
        }
    }
}
