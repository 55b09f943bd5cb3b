/*
 * Shows the bots screen for the game named in the entry's game argument, with back and start-bot
 * callbacks built from the nav controller.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.navigation.NavDispatchLambda as DispatchLambda
import com.zalritec.khelwala.core.model.GameType
import mind.ui.MindBotsScreen

internal class GameTypeRouteContent(private val actions: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, entry: NavBackStackEntry,
    ) {
        val gameId = entry.arguments?.getString("game")
        val gameType = GameType.fromId(gameId)
        // The animation scope parameter is unused; only the entry's arguments pick the game.
        MindBotsScreen(
            game = gameType,
            onBack = NavAction(actions, 23),
            onStartBot = DispatchLambda(21, actions, gameType),
        )
    }
}
