/*
 * Holds four untyped arguments and an integer selector. On invoke, it casts the arguments to the
 * parameter types of one of four composables and calls that composable. Kind 0 shows
 * BlockedPlayersSheet, 1 shows Board, 2 shows resultsOverlay, and any other value shows
 * MatchSearchScreen. The arguments must come in exactly this order and with these types. A wrong
 * plain type fails with a ClassCastException when invoke runs, while the Map and function-type
 * casts are checked only against their erased types.
 */
package app.account.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import app.chess.Board
import app.chess.BoardColors
import app.chess.ChessUiState
import app.chess.MultiplayerAction
import app.navigation.GameTypeLauncher
import app.navigation.NavAction
import app.tictactoe.TttResultAction
import app.tictactoe.TttState
import app.tictactoe.resultsOverlay
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import matchsearch.MatchSearchScreen

/**
 * Re-invokes one of several composables, chosen by [kind], with the captured arguments.
 */
internal class ComposableRetryLambda(
    private val arg0: Any,
    private val arg1: Any,
    private val arg2: Any,
    private val arg3: Any,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> BlockedPlayersSheet(
                sheetState = arg0 as AccountUiState,
                onUnblock = arg1 as ViewModelUriLambda,
                onBlock = arg2 as ViewModelActionLambda,
                onDismiss = arg3 as () -> Unit,
            )
            1 -> Board(
                state = arg0 as ChessUiState,
                colors = arg1 as BoardColors,
                hearts = arg2 as Map<Int, Set<RevealHeart>>,
                onHeart = arg3 as ClickHandler,
            )
            // Kind 2 calls resultsOverlay as an extension on arg0, so arg0 must be the BoxScope of
            // the Box that encloses it.
            2 -> (
                arg0 as BoxScope
            ).resultsOverlay(
                ttt = arg1 as TttState,
                onEvent = arg2 as MultiplayerAction,
                onLeave = arg3 as TttResultAction,
            )
            else -> MatchSearchScreen(
                navigateToTournamentFlow = arg0 as GameTypeLauncher,
                retryAction = arg1 as NavAction,
                snackbarAction = arg2 as (Long, String) -> Unit,
                navigationAction = arg3 as MatchSearchViewModel,
            )
        }
    }
}
