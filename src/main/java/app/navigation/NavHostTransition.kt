/*
 * Shows the bottom navigation bar with a 260 ms vertical slide combined with a fade whenever
 * visible changes. The four state values are read inside the animated content and passed to the
 * bar. Tab taps go to NavRouteHandler with id 0, which navigates to the tapped route string.
 */
package app.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController

@Composable
internal fun NavHostTransition(
        visible: Boolean,
        route: String,
        visibleState: State<String>,
        routeState: State<String>,
        titleState: State<String>,
        badgeState: State<Int>,
        navController: NavController
) {
    AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(tween(260), NavOptionsAction.intIdentity) + fadeIn(tween(260)),
            exit = slideOutVertically(tween(260), NavOptionsAction.intIdentity2) + fadeOut(tween(260))
    ) {
        val sr = mainRoutes
        val visArg = visibleState.value
        val routeArg = routeState.value
        val titleArg = titleState.value
        val badgeArg = badgeState.value
        // The states map in order: visibleState to accountTitle, routeState to accountSubtitle,
        // titleState to accountImage and badgeState to friendsBadge.
        KhelWalaBottomNavigation(
                route = route,
                accountTitle = visArg,
                accountSubtitle = routeArg,
                accountImage = titleArg,
                friendsBadge = badgeArg,
                onTabSelected = NavRouteHandler(0, navController)
        )
    }
}
