package app.chess

import androidx.lifecycle.ViewModel
import com.zalritec.khelwala.feature.games.chess.ChessViewModel

/**
 * Mode 0 needs ChessActions with ChessViewModel; the tic-tac-toe mode waits in
 * MultiplayerActionTtt.kt. A mismatch throws ClassCastException.
 */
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
                    // onStart runs before the handler. The handler gets true only when onlineMode
                    // is exactly "friends".
                    this.onFriendsResult.invoke((viewModel as ChessViewModel).onlineMode == "friends")
                } else {
                    // Without friendsFlag, only onReset runs (a new game) and the handler is not called.
                    actions.onReset()
                }
            }
        }
    }
}
