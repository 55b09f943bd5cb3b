/*
 * Holds the bottom-bar tab arguments so they can be passed to navTab later, during composition.
 * changedFlags, the recomposition flags, are passed through unchanged.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class NavigationScreenWrapper(
    private val route: String,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val changedFlags: Int,
    private val content: @Composable () -> Unit
) {
    @Composable
    operator fun invoke() {
        KhelWalaBottomNavigation.navTab(route, enabled, onClick, modifier, changedFlags, content)
    }
}
