package app.chess

import app.chess2.ChessGame
import chess.Piece
import chess.PieceType
import chess.Player2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class GameSession(mode: GameMode2) {

    /**
     * The game starts in CONNECTING with an empty 64-square board and white to move. The -1
     * entries mean no square.
     */
    val mutableState = MutableStateFlow(
        ChessUiState(
            mode, GamePhase2.CONNECTING, List<Piece?>(64) { null }, Player2.WHITE, emptyList(), Player2.WHITE, -1,
            emptyList(), -1, -1, -1, emptyList(), null, null, emptyList(), 0L, false, null, null, null, 0L, null,
            0, false, false
        )
    )
    val state: StateFlow<ChessUiState> = mutableState.asStateFlow()

    /**
     * Standard starting position. It is a var, so the whole game object can be replaced.
     */
    var board = ChessGame("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")

    open fun onReady() {
        onStart()
    }

    abstract fun onStart()

    fun updateState(extra: (ChessUiState) -> ChessUiState) {
        val last = board.history.lastOrNull()?.move
        // update may rerun its lambda under contention, so this block and extra must have no side
        // effects.
        mutableState.update { s ->

            val pieces = (0 until 64).map { i ->
                board.getPiece(i)
            }

            // Every refresh clears selection and targets, so a pending selection is dropped after
            // any board change.
            val newState = s.copy(

                // =========================
                // BASIC BOARD STATE
                // =========================
                pieces = pieces,
                turn = board.getSideToMove(),

                // =========================
                // SELECTION
                // =========================
                selectedSquare = -1,
                targets = emptyList(),

                // =========================
                // LAST MOVE
                // =========================
                lastFrom = last?.from ?: -1,
                lastTo = last?.to ?: -1,

                // =========================
                // KING CHECK
                // =========================
                checkSquare = board.board.run {
                    // Only the side to move can be in check, so that side's king square is marked;
                    // otherwise -1.
                    if (isInCheck()) kingSquares[sideToMove] else -1
                },

                // =========================
                // MOVE HISTORY
                // =========================
                moveHistory = board.history.map {
                    it.san
                },

                // =========================
                // GAME END STATUS
                // =========================
                gameResultStatus = board.result,

                // =========================
                // FINISH DETECTION
                // =========================
                gamePhase =
                    if (board.isGameOver() && s.gamePhase == GamePhase2.PLAYING && s.mode != GameMode2.ONLINE)
                        GamePhase2.FINISHED
                    else
                        s.gamePhase,
            )

            // extra runs last, so its changes override the fields computed above.
            extra(newState)
        }
    }

    abstract fun onMove(from: Int, to: Int, promotion: PieceType)

    abstract fun onError(message: String)

    abstract fun onGameOver()

    abstract fun onReset()

    abstract fun onUndo()

    fun tryMove(from: Int, to: Int, promotion: PieceType): Boolean {
        return try {
            // This must run before makeMove, because afterwards the destination holds the moving
            // piece. En passant lands on an empty square, so it is found through the move list.
            val isCapture = board.getPiece(to) != null || (
                    board.getMovesFrom(from).any { it.to == to && it.isEnPassant }
            )
            board.makeMove(from, to, promotion)
            updateState { it.copy(moveCount = it.moveCount + 1, wasCaptureMove = isCapture) }
            true
        } catch (e: Exception) { false }
    }
}
