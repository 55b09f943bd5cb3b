/*
 * Packs a streak UI state and its action callbacks into a composable no-argument function. When
 * invoked, it renders buddyTab with that state and the four callbacks.
 */
package streak.ui

import androidx.compose.runtime.Composable

private class StreakCardRecompose(
    private val state: StreakUiState,
    private val onPrimaryAction: (String) -> Unit,
    private val onSecondaryAction: (String) -> Unit,
    private val onTertiaryAction: (String) -> Unit,
    private val onAction: () -> Unit,
    private val changedFlags: Int,
    private val variant: Int,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        streak.ui.buddyTab(state, onPrimaryAction, onSecondaryAction, onTertiaryAction, onAction)
    }
}
