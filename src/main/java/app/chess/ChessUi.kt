package app.chess

import chess.Reason as GameResult2
import chess.Outcome
import chess.Piece
import chess.Player2

data class ChessUiState(
    val mode: GameMode2,
    val phase: GamePhase2,
    val board: List<Piece?>,
    val sideToMove: Player2,
    val seats: List<ChessSeat>,
    val bottom: Player2,
    val selected: Int,
    val targets: List<LegalMove>,
    val lastFrom: Int, val lastTo: Int,
    val checkSquare: Int,
    val san: List<SanMove>,
    val result: GameResult2?,
    val forfeitWinner: Player2?,
    val clocks: List<Long>,
    val clockAt: Long,
    val thinking: Boolean,
    val promotion: Pair<Int, Int>?,
    val drawOffer: Player2?,             // the side offering the draw, or null
    val myXp: Int?,
    val countdownEndsAt: Long,
    val errorMessage: String?,
    val moveSeq: Int,
    val lastWasCapture: Boolean,
    val canUndo: Boolean,
    val resultIsDraw: Boolean = false,
) {
    /**
     * A forfeit decides the winner even when a result is present; a drawn or missing result gives
     * null.
     */
    val winner: Player2? get() = forfeitWinner ?: when (result?.kind) {
        Outcome.WHITE_WINS -> Player2.WHITE
        Outcome.BLACK_WINS -> Player2.BLACK
        else -> null
    }

    /**
     * Returns the first seat for that side, or null when no seat holds it.
     */
    fun seatFor(side: Player2): ChessSeat? = seats.firstOrNull { it.side == side }

    /** Sides held by a local, non-computer seat. */
    val activeSides: Set<Player2> get() = seats.filter { it.isLocal && !it.isComputer }.map { it.side }.toSet()

    /** The bars name a computer player's seat as a bot in games against the computer. */
    val showBotTag: Boolean get() = mode == GameMode2.VS_COMPUTER
}
