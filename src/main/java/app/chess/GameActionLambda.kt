/*
 * Packs several small callbacks into one class keyed by kind, each using the enabled flag as its
 * single parameter. They are ChessUiState move-count reducers, a graphics-layer alpha, Orbit state
 * copies for home and leaderboard flags, an optional progress-indicator composable and a
 * conditional navigation call.
 */
package app.chess

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.GraphicsLayerScope
import app.home.HomeState
import app.leaderboard.LeaderboardState
import app.navigation.GameHubRoute
import app.navigation.NavHostKt
import app.navigation.NavOptionsAction
import app.navigation.NavigateBack
import matchsearch.ProgressIndicatorLambda
import org.orbitmvi.orbit.syntax.simple.SimpleContext

/**
 * Dispatches on kind, and each id casts p1 to a different type. An instance must only be invoked
 * with the argument type its id expects, or the cast throws ClassCastException.
 */
class GameActionLambda(
    private val enabled: Boolean,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val i = p1 as ChessUiState
            // Kind 0 always counts the move and records enabled as the capture flag; kind 1 counts
            // the move only when enabled is set.
            i.copy(moveCount = i.moveCount + 1, wasCaptureMove = enabled)
        }
        1 -> {
            val i = p1 as ChessUiState
            if (!enabled) i
            else i.copy(moveCount = i.moveCount + 1)
        }
        2 -> {
            val l = p1 as GraphicsLayerScope
            l.alpha = if (enabled) 0.45f else 1f
            Unit
        }
        3 -> {
            val i = p1 as SimpleContext<HomeState>
            // Kinds 3 to 5 each return a copied state with one flag set to enabled; the copy is
            // only returned, not stored here.
            i.state.copy(isTabLoading = enabled)
        }
        4 -> {
            val i = p1 as SimpleContext<HomeState>
            i.state.copy(submittingJoin = enabled)
        }
        5 -> {
            val i = p1 as SimpleContext<HomeState>
            i.state.copy(isLoading = enabled)
        }
        6 -> {
            val i = p1 as SimpleContext<LeaderboardState>
            // Loading and refreshing are set opposite to each other: enabled gives a full load,
            // otherwise a refresh. The error and empty flags are cleared either way.
            i.state.copy(isLoading = enabled, isRefreshing = !enabled, hasError = false, isEmpty = false)
        }
        7 -> {
            val i = (p1 as Number).toInt()
            // An argument of zero yields no content.
            if (i == 0) null else composableLambdaInstance(-1915920333, true, ProgressIndicatorLambda(enabled))
        }
        else -> {
            val i = p1 as m0.E_2
            if (enabled) i.b(GameHubRoute.ROUTE, NavigateBack)
            Unit
        }
    }

}
