/*
 * Picks nav host transitions by kind: 8 for enter, 9 for exit, 10 for pop enter and 11 for pop
 * exit. Any other kind throws. When enabled is true, each kind returns a zero-length fade, so the
 * screen switches at once. Otherwise, a move between two routes in mainRoutes fades, while any
 * other move slides horizontally with a fade. The slide offsets come from NavOptionsAction.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

/**
 * The nav host's enter, exit, pop-enter and pop-exit transitions (kinds 8 to 11), moved out of
 * app/chess/GameActionLambda.kt, whose other kinds are chess's, home's and leaderboard's; [enabled]
 * is reduced motion, which shows each screen at once.
 */
class NavTransitionLambda(
    private val enabled: Boolean,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * The casts are unchecked because the argument arrives as Any?.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        8 -> {
            val i = p1 as AnimatedContentTransitionScope<NavBackStackEntry>
            if (enabled) fadeIn(tween(0)) else {
                val j = i.initialState.destination.route
                val j2 = i.targetState.destination.route
                val s = mainRoutes
                // Both the initial and target routes must be in mainRoutes; for example, switching
                // between two main routes fades in over 260 ms while scaling up from 96%.
                when {
                    s.contains(j) && s.contains(j2) -> fadeIn(tween(260)) + scaleIn(tween(260), initialScale = 0.96f)
                    else -> slideInHorizontally(tween(260), initialOffsetX = NavOptionsAction.navigateHomeRoute2) + fadeIn(tween(260))
                }
            }
        }
        9 -> {
            val i = p1 as AnimatedContentTransitionScope<NavBackStackEntry>
            if (enabled) fadeOut(tween(0)) else {
                val j = i.initialState.destination.route
                val j2 = i.targetState.destination.route
                val s = mainRoutes
                when {
                    // Between main routes, the old screen fades out in 140 ms, faster than the 260
                    // ms fade-in.
                    s.contains(j) && s.contains(j2) -> fadeOut(tween(140))
                    else -> slideOutHorizontally(tween(260), targetOffsetX = NavOptionsAction.navigateHomeRoute3) + fadeOut(tween(260))
                }
            }
        }
        // Pop transitions never check routes: they always slide with a fade when enabled is false.
        10 -> {
            val i = p1 as AnimatedContentTransitionScope<NavBackStackEntry>
            if (enabled) fadeIn(tween(0)) else
                slideInHorizontally(tween(260), initialOffsetX = NavOptionsAction.popUpToRouteA) + fadeIn(tween(260))
        }
        // Pop exit mirrors pop enter, with its own offset from NavOptionsAction.
        11 -> {
            val i = p1 as AnimatedContentTransitionScope<NavBackStackEntry>
            if (enabled) fadeOut(tween(0)) else
                slideOutHorizontally(tween(260), targetOffsetX = NavOptionsAction.popUpToRouteB) + fadeOut(tween(260))
        }
        else -> error("No transition $kind")
    }
}
