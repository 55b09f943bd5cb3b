/*
 * Snapshot of one game as shown on screen: board, turn, seats, timers, notices and the running
 * score across rounds.
 */
package app.tictactoe

import app.tictactoe2.Mark

data class TttState(
    val mode: FriendItem,
    val phase: GameStatus = GameStatus.CONNECTING,
    val board: List<Mark?> = List(9) { null },
    val turn: Mark = Mark.X,
    val seats: List<TttSeat> = emptyList(),
    val winLine: List<Int> = emptyList(),
    val lastCell: Int = -1,
    val winner: Mark? = null,
    val isDraw: Boolean = false,
    val myXp: Int? = null,
    val turnEndsAt: Long = 0L,
    val turnTotalMs: Long = 0L,
    val maxMissedTurns: Int = 3,
    val countdownEndsAt: Long = 0L,
    val notice: GameEndReason? = null,
    val noticeName: String? = null,
    val noticeSeq: Int = 0,
    val errorMessage: String? = null,
    val round: Int = 1,
    val wins0: Int = 0,
    val wins1: Int = 0,
    val draws: Int = 0,
) {
    // True only while playing, for an empty cell in 0..8, when the seat holding the turn's mark is
    // local and not a computer. With no matching seat it is false. Example: board[4] == Mark.O
    // makes 4 unplayable.
    fun isCellPlayable(i: Int): Boolean =
        phase == GameStatus.PLAYING && i in 0..8 && board[i] == null && currentSeat()?.isLocal == true && currentSeat()?.isComputer == false

    // Returns the first seat whose mark equals turn, or null.
    fun currentSeat(): TttSeat? = seats.find { it.mark == turn }

    fun seatFor(mark: Mark): TttSeat? = seats.find { it.mark == mark }
}
