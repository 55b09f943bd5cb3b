/*
 * A callback whose mode picks the game. Mode 0 casts target to ChessActions and viewModel to
 * ChessViewModel, and any other mode casts them to TicTacToeActions and TttViewModel, so a
 * mismatched type throws ClassCastException. With friendsFlag set, it calls onStart or close, then
 * tells onFriendsResult whether the view model's onlineMode equals "friends".
 */
package app.chess

import androidx.lifecycle.ViewModel
import app.tictactoe.TicTacToeActions
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel

class MultiplayerAction(
    private val friendsFlag: Boolean,
    private val target: Any,
    private val onFriendsResult: NavRouteHandler,
    private val viewModel: ViewModel,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val actions = target as ChessActions
                if (friendsFlag) {
                    actions.onStart()
                    this.onFriendsResult.invoke((viewModel as ChessViewModel).onlineMode == "friends")
                } else {
                    // Without friendsFlag, only onReset runs (a new game) and the handler is not called.
                    actions.onReset()
                }
            }
            else -> {
                val actions = target as TicTacToeActions
                if (friendsFlag) {
                    actions.close()
                    this.onFriendsResult.invoke((viewModel as TttViewModel).onlineMode == "friends")
                } else {
                    // As in the chess branch, without friendsFlag only restartRound runs and the
                    // handler is not called.
                    actions.restartRound()
                }
            }
        }
    }
}
