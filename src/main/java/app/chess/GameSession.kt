package app.chess

import app.chess2.ChessGame
import chess.Piece
import chess.PieceType
import chess.Player2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class ChessActions(mode: GameMode2) {

    /**
     * The game starts in CONNECTING with an empty 64-square board and white to move. The -1
     * entries mean no square.
     */
    val stateFlow = MutableStateFlow(
        ChessUiState(
            mode, GamePhase2.CONNECTING, List<Piece?>(64) { null }, Player2.WHITE, emptyList(), Player2.WHITE, -1,
            emptyList(), -1, -1, -1, emptyList(), null, null, emptyList(), 0L, false, null, null, null, 0L, null,
            0, false, false
        )
    )
    val state: StateFlow<ChessUiState> = stateFlow.asStateFlow()

    /**
     * Standard starting position. It is a var, so the whole game object can be replaced.
     */
    var board = ChessGame("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")

    open fun onReady() {
        onStart()
    }

    abstract fun onStart()

    fun updateState(extra: ChessUiState.() -> ChessUiState) {
        val last = board.history.lastOrNull()?.move
        // update may rerun its lambda under contention, so this block and extra must have no side
        // effects.
        stateFlow.update { s ->

            val pieces = (0 until 64).map { i ->
                board.pieceAt(i)
            }

            // Every refresh clears selection and targets, so a pending selection is dropped after
            // any board change.
            val newState = s.copy(

                // =========================
                // BASIC BOARD STATE
                // =========================
                board = pieces,
                sideToMove = board.side(),

                // =========================
                // SELECTION
                // =========================
                selected = -1,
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
                san = board.history.map {
                    it.san
                },

                // =========================
                // GAME END STATUS
                // =========================
                result = board.result,

                // =========================
                // FINISH DETECTION
                // =========================
                phase =
                    if (board.isGameOver() && s.phase == GamePhase2.PLAYING && s.mode != GameMode2.ONLINE)
                        GamePhase2.FINISHED
                    else
                        s.phase,
            )

            // extra runs last, so its changes override the fields computed above.
            extra(newState)
        }
    }

    abstract fun onMove(from: Int, to: Int, promotion: PieceType?)

    open fun onError(message: String) = sendDrawAction(message)

    abstract fun onGameOver()

    abstract fun onReset()

    abstract fun onUndo()

    fun tryMove(from: Int, to: Int, promotion: PieceType?): Boolean {
        return try {
            // This must run before makeMove, because afterwards the destination holds the moving
            // piece. En passant lands on an empty square, so it is found through the move list.
            val isCapture = board.pieceAt(to) != null || (
                    board.movesFrom(from).any { it.to == to && it.isEnPassant }
            )
            board.play(from, to, promotion)
            updateState { copy(moveSeq = moveSeq + 1, lastWasCapture = isCapture) }
            true
        } catch (e: Exception) { false }
    }

    /** What the online client sends for a draw ("offer", "accept", "decline"); local games agree at once. */
    open fun sendDrawAction(action: String) {}

    /**
     * A tap on [square]: moves the selected piece there when it is one of its targets (asking for the piece first
     * when a pawn promotes), else selects a piece of the side to move, else clears the selection. Only a side a
     * local player holds moves, and not while the computer thinks.
     */
    fun handleTap(square: Int) {
        val s = stateFlow.value
        if (s.phase != GamePhase2.PLAYING || s.thinking || s.promotion != null || s.sideToMove !in s.activeSides) return
        val target = s.targets.firstOrNull { it.to == square }
        if (s.selected >= 0 && target != null) {
            if (target.promotion != null) {
                stateFlow.update { it.copy(promotion = s.selected to square) }
            } else {
                onMove(s.selected, square, null)
            }
            return
        }
        val piece = board.pieceAt(square)
        if (piece != null && piece.color == s.sideToMove && square != s.selected) {
            stateFlow.update { it.copy(selected = square, targets = board.movesFrom(square)) }
        } else {
            stateFlow.update { it.copy(selected = -1, targets = emptyList()) }
        }
    }

    /** The piece chosen on the promotion sheet for the pending promotion. */
    fun promote(type: PieceType) {
        // The pending promotion is read once up front. When it is already null, the tap
        // does nothing.
        val pendingPromotion = stateFlow.value.promotion
        if (pendingPromotion != null) {
            // Clears the pending promotion before the move is applied, using the square
            // pair read above.
            stateFlow.update { it.copy(promotion = null) }
            onMove(pendingPromotion.first, pendingPromotion.second, type)
        }
    }

    /** The promotion sheet dismissed: the move is not made, and the selection is cleared. */
    fun cancelPromotion() = ChessInviteAction(this, 3).invoke()

    /** The draw button: online it offers a draw; at one device both players agree to it at once. */
    fun offerResignOrDraw(online: Boolean) = InviteResponseAction(this, online, 0).invoke()
}
