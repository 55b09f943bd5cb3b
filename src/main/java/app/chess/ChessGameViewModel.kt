/*
 * Runs a local chess game against the computer or passed between two players, turning the user
 * actions from ChessActions into board changes and UI state updates. A successful move, an
 * accepted undo and a reset each end by calling scheduleComputerMove. That launches one search
 * coroutine when the computer seat is to move and stores it in job. Start, reset, undo, error and
 * resignation cancel that job first.
 */
package app.chess

import app.chess2.ChessGame
import chess.BestMoveSearch
import chess.Difficulty2
import chess.GameResult
import chess.PieceType
import chess.Player2
import chess.Reason
import chess.ReasonType
import chess.Searcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChessGameViewModel(
    private val scope: CoroutineScope,
    mode: GameMode2,
    private val seats: List<ChessSeat>,
    private val difficulty: Difficulty2,
) : ChessActions(mode) {
    /**
     * The pending computer-move coroutine. It is null until the first search launches and is kept
     * after it finishes, since cancelling a finished job does nothing.
     */
    private var job: Job? = null
    private val engine = Searcher()

    /**
     * job and engine are declared above this block, so they are initialized before resetGame reads
     * job and may start a search with engine.
     */
    init {
        resetGame()
    }

    override fun onStart() {
        job?.cancel()
    }

    override fun onError(message: String) {
        job?.cancel()
        // An error before the game ends is recorded as a draw by agreement, while an existing
        // result is kept. The finish state then follows whichever result is stored.
        if (!board.isGameOver()) {
            board.result = Reason(GameResult.DRAW, ReasonType.AGREEMENT)
        }
        updateState(if (board.result?.kind == GameResult.DRAW) GameStateLambda.FINISH_DRAW else GameStateLambda.FINISH_RESULT)
    }

    override fun onReset() {
        resetGame()
    }

    override fun onGameOver() {
        // The resigning side is the side to move in pass-and-play. Otherwise it is the first
        // active side, falling back to the side to move when there is none.
        val winningSide = stateFlow.value.activeSides.firstOrNull() ?: board.side()
        job?.cancel()
        val actualWinner = if (stateFlow.value.mode == GameMode2.PASS_AND_PLAY) board.side() else winningSide
        if (!board.isGameOver()) {
            // The opponent of this side is credited with the win
            board.result = Reason(
                if (actualWinner.opposite() == Player2.WHITE) GameResult.WHITE_WINS else GameResult.BLACK_WINS,
                ReasonType.RESIGNATION
            )
        }
        updateState(GameStateLambda.FINISH_RESULT)
    }

    override fun onUndo() {
        val s = stateFlow.value
        // Undo only applies against the computer, and not while it is searching or after the game
        // has ended.
        if (s.mode == GameMode2.VS_COMPUTER && !s.thinking && !board.isGameOver()) {
            job?.cancel()
            val computerSide = seats.find { it.isComputer }?.side
            board.undo()
            // If the first undo leaves the computer to move, its reply is taken back too, so the
            // human moves again. Example: after human e4 and computer e5, undoing e5 leaves black
            // (the computer) to move, so e4 is undone as well.
            if (computerSide != null && board.side() == computerSide) {
                board.undo()
            }
            updateState(GameStateLambda.RESET_STATE)
            refreshState()
            // Restarts the computer if the undo leaves it to move.
            scheduleComputerMove()
        }
    }

    override fun onMove(from: Int, to: Int, promotion: PieceType?) {
        // tryMove reports whether the move was applied; a rejected move changes nothing and does
        // not wake the computer.
        if (tryMove(from, to, promotion)) {
            refreshState()
            scheduleComputerMove()
        }
    }

    fun resetGame() {
        // Cancelling first stops a search begun on the old board from playing its move on the
        // fresh board at the standard starting position.
        job?.cancel()
        board = ChessGame("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")
        // Against the computer, the human seat's side is drawn at the bottom; with no human seat,
        // white is assumed.
        val humanSide = seats.firstOrNull { !it.isComputer }?.side ?: Player2.WHITE
        updateState {
            copy(
                phase = GamePhase2.PLAYING,
                seats = this@ChessGameViewModel.seats,
                bottom = if (mode == GameMode2.VS_COMPUTER) humanSide else Player2.WHITE,
                result = null,
                thinking = false,
                promotion = null,
                drawOffer = null,
            )
        }
        updateState(GameStateLambda.IDENTITY)
        scheduleComputerMove()
    }

    fun refreshState() {
        // Undo is enabled only against the computer, and only once at least one move is in
        // history.
        updateState { copy(canUndo = this@ChessGameViewModel.board.history.isNotEmpty() && mode == GameMode2.VS_COMPUTER) }
        if (board.isGameOver()) {
            updateState { copy(phase = GamePhase2.FINISHED) }
        }
    }

    fun scheduleComputerMove() {
        val side = seats.find { it.isComputer }?.side ?: return
        // Runs only when a computer seat exists, the game is live and that seat is to move. It
        // makes one move and does not reschedule itself.
        if (!board.isGameOver() && board.side() == side) {
            job = scope.launch {
                updateState { copy(thinking = true) }
                delay(250)
                // After a 250 ms pause with thinking set, the search runs on Dispatchers.Default
                // rather than the caller's dispatcher.
                val move = withContext(Dispatchers.Default) { BestMoveSearch(this, engine, board, difficulty).search() }
                updateState { copy(thinking = false) }
                tryMove(move.from, move.to, move.promotion)
                refreshState()
            }
        }
    }
}
