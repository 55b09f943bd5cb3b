/*
 * Sends a matched online room to its game. Mind games, Ralsatra, Snakes, chess and tic-tac-toe
 * open in-app navigation destinations through online links. Every other type goes to
 * GameLaunchCoroutine, which starts GameActivity only when an access token and user id are stored,
 * then returns home.
 */
package app.navigation

import android.content.Context
import androidx.navigation.NavHostController
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GameTypeLauncher(
    private val navigator: NavHostController,
    private val scope: CoroutineScope,
    private val navigationViewModel: NavigationViewModel,
    private val context: Context
) : Function5<String, String, Int, Int, String, Unit> {

    override fun invoke(
        roomId: String,
        playersJson: String,
        seats: Int,
        playerCount: Int,
        gameType: String
    ) {
        val gameEnum = GameType.fromId(gameType)
        // The mind flag is tested before any id comparison, so a mind game always takes this
        // branch, even if its id matches a later one.
        if (gameEnum.mind) {
            // Each link passes useVoice false, which gives online=quick. The inclusive popUpTo
            // removes the GameViewModel2.route entry itself from the back stack.
            navigator.navigate(MindRoute.createOnlineLink(gameType, roomId, false)) { launchSingleTop = true; popUpTo(GameViewModel2.route) { inclusive = true } }
        } else if (gameType == GameType.RALSATRA.id) {
            navigator.navigate(RalsatraRoute.createOnlineLink(roomId, false)) { launchSingleTop = true; popUpTo(GameViewModel2.route) { inclusive = true } }
        } else if (gameType == GameType.SNAKES.id) {
            navigator.navigate(SnakesRoute.createOnlineLink(roomId, seats, false)) { launchSingleTop = true; popUpTo(GameViewModel2.route) { inclusive = true } }
        } else if (gameType == GameType.CHESS.id) {
            navigator.navigate(ChessRoute.createOnlineLink(roomId, false)) { launchSingleTop = true; popUpTo(GameViewModel2.route) { inclusive = true } }
        } else if (gameType == GameType.TICTACTOE.id) {
            navigator.navigate(TicTacToeRoute.createOnlineLink(roomId, false)) { launchSingleTop = true; popUpTo(GameViewModel2.route) { inclusive = true } }
        } else {
            scope.launch {
                GameLaunchCoroutine(navigationViewModel, context, roomId, playersJson, seats, playerCount, navigator).invokeSuspend()
            }
        }
    }
}
