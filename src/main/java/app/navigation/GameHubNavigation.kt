/*
 * Opens a game's hub route with a cpu seat count. The navigation options come from
 * GameActionLambda, which receives a flag saying whether that same hub is already showing,
 * together with the value 12.
 */
package app.navigation

import androidx.navigation.NavHostController
import app.chess.GameActionLambda
import com.zalritec.khelwala.core.model.GameType

class GameHubNavigation(private val navigator: NavHostController) : Function2<String, Int, Unit> {

    override fun invoke(gameId: String, defaultSeats: Int) {
        val currentEntry = navigator.currentBackStackEntry
        // True when the hub of this same game is already the current destination
        val sameGameOnTop = if (currentEntry?.destination?.route?.startsWith("game_hub/") == true) {
            GameType.fromId(currentEntry?.arguments?.getString("game")).id == gameId
        } else {
            false
        }
        // Example: gameId "abc" with 2 seats gives the route game_hub/abc?cpu=2.
        navigator.navigate("game_hub/${gameId}?cpu=${defaultSeats}", builder = GameActionLambda(sameGameOnTop, 12))
    }
}
