package app.chess

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/** How a chess game is played: against the app's engine, two players at one device, or online. */
enum class GameMode2 { VS_COMPUTER, PASS_AND_PLAY, ONLINE }

typealias GameMode = GameMode2
typealias ChessMode = GameMode2

/** Where a game stands; online games connect and wait for the opponent first. */
enum class GamePhase2 { CONNECTING, WAITING, PLAYING, FINISHED, ERROR }

typealias GamePhase = GamePhase2

/** A legal move of the selected piece, as the board marks its target. */
typealias LegalMove = chess.Move

/** A played move as the move list shows it (standard algebraic notation). */
typealias SanMove = String

/** A tap on a board square, by square index (a1 = 0, h8 = 63). */
typealias ClickHandler = (Int) -> Unit

/** The key of a piece image ("w_pawn", "b_queen"). */
typealias Kind = String

/** The board's look (ChessScreenContent's name). */
typealias SettingsAction = BoardColors

/** The session as the results and error cards act on it (close before leaving). */
typealias ChessFeedback = ChessActions

/** The navigation callback that opens the next online game (app/navigation's NavRouteHandler). */
typealias NavRouteHandler = (Any?) -> Any

typealias AppController = NavRouteHandler

/** The way back out of the game (app/navigation's NavAction of the chess route). */
typealias NavAction = () -> Unit

/** The finished game [ClockCollector] last recorded. */
typealias Move2 = ChessUiState

/** The board's colours, from the assets' `chess/chess-theme.json` or the defaults. */
data class BoardColors(
    val light: Color,
    val dark: Color,
    val lastMove: Color,
    val selected: Color,
    val legalDot: Color,
    val legalCapture: Color,
    val check: Color,
    val frame: Color,
)

/** A screen body drawn inside its background box. */
interface ScreenRoute {
    @Composable
    fun invoke(innerPadding: BoxScope)
}

/** What the move-confirmation sheet asks of the screen. */
sealed interface ChessUiAction {
    /** Play the move held in [pending]. */
    data class ConfirmMove(val pending: MutableState<chess.Move?>) : ChessUiAction
}
