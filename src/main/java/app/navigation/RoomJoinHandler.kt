/*
 * Acts as a four-argument callback that opens a room once it has been joined. The checks run in
 * order: a type whose GameType.fromId result has mind set goes to the mind online link, and the
 * ralsatra, snakes, chess and tic-tac-toe ids each navigate to their own online route with voice
 * or friend mode turned on. Any other type launches GameActivity from a coroutine on scope, after
 * reading the access token and user id from the view model's preferences store, and then sends the
 * graph to home.
 */
package app.navigation

import android.content.Context
import android.widget.Toast
import com.zalritec.khelwala.core.game.GameActivity.Companion.createGameIntent
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.navigation.NavHostController

/**
 * Opens a joined room: known game types navigate to their online route,
 * any other type launches the game activity directly.
 */
internal class RoomJoinHandler(
    private val navigator: NavHostController,
    private val scope: CoroutineScope,
    private val viewModel: NavigationViewModel,
    private val context: Context,
) : (String, String, Int, String) -> Unit {
    /**
     * memberIds is used only in the GameActivity branch, and maxPlayers is used only there and as
     * the snakes seat count.
     */
    override fun invoke(
        roomCode: String,
        memberIds: String,
        maxPlayers: Int,
        gameType: String,
    ) {
        when {
            // This check comes first, so a type that maps to mind is handled here before any id
            // comparison below.
            GameType.fromId(gameType).mind -> {
                navigator.navigate(
                    MindRoute.createOnlineLink(gameType, roomCode, true),
                    NavOptionsAction.mindRouteOptions,
                )
            }

            // Friend mode is forced on here and for chess, so the link carries
            // voice=true&online=friends.
            gameType == GameType.RALSATRA.id -> {
                navigator.navigate(
                    RalsatraRoute.createOnlineRoute(
                        isFriendMatch = true,
                        roomId = roomCode,
                    ),
                    NavOptionsAction.ralsatraRouteOptions,
                )
            }
            // maxPlayers is passed through unchanged as the seat count.
            gameType == GameType.SNAKES.id -> {
                navigator.navigate(
                    SnakesRoute.createOnlineLink(
                        roomId = roomCode,
                        seats = maxPlayers,
                        useVoice = true,
                    ),
                    NavOptionsAction.snakesRouteOptions,
                )
            }
            gameType == GameType.CHESS.id -> {
                navigator.navigate(
                    ChessRoute.createOnlineRoute(
                        isFriendMatch = true,
                        roomId = roomCode,
                    ),
                    NavOptionsAction.chessRouteOptions,
                )
            }
            gameType == GameType.TICTACTOE.id -> {
                navigator.navigate(
                    TicTacToeRoute.createOnlineLink(
                        useVoice = true,
                        roomId = roomCode,
                    ),
                    NavOptionsAction.ticTacToeRouteOptions,
                )
            }
            else -> {
                // Other game types launch GameActivity directly
                scope.launch {
                    val preferencesStore = viewModel.preferencesStore
                    // If either value read here is null, a login-required toast is shown and the
                    // coroutine ends without starting the activity or navigating.
                    val token = preferencesStore.getAccessTokenBlocking()
                    val userId = preferencesStore.getUserId()
                    if (token == null || userId == null) {
                        Toast.makeText(
                            context,
                            context.getString(R.string.login_required),
                            Toast.LENGTH_SHORT,
                        ).show()
                        return@launch
                    }
                    // roomCode fills two argument positions, and the trailing 0 and true are fixed
                    // for every launch.
                    val intent = createGameIntent(
                        context,
                        roomCode,
                        roomCode,
                        token,
                        userId,
                        memberIds,
                        maxPlayers,
                        0,
                        true,
                    )
                    context.startActivity(intent)
                    // Navigation home happens only after startActivity, so a missing token or user
                    // id leaves the back stack unchanged.
                    navigator.navigate("home", NavOptionsAction.navigateHomeRoute5)
                }
            }
        }
    }
}
