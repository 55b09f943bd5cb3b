package app.navigation

import androidx.navigation.NavController
import com.zalritec.khelwala.core.model.GameType

/**
 * Navigates to a game entry route picked by [mode]: 0 the two-player setup route, 1 the
 * create-room route, anything else the mindbots route.
 */
internal class GameLaunchAction(
    private val navigator: NavController,
    private val gameType: GameType,
    private val mode: Int,
) : () -> Unit {
    override operator fun invoke() {
        // Any mode other than 0 or 1, negatives included, takes the mindbots route.
        when (mode) {
            0 -> navigator.navigate(
                GameViewModel2.createLink("2P", gameType.id),
            )
            1 -> navigator.navigate(
                Screen.CreateRoom.createRoute(gameId = gameType.id),
            )
            else -> navigator.navigate(
                "mindbots?game=" + gameType.id,
            )
        }
    }
}
