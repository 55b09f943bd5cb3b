package app.dradato

import app.ralsatra.RalsatraState
import app.ralsatra.TableSide
import app.physics.BodyState

data class RalsatraUi(
    val mode: GameMode2,
    val phase: GamePhase,
    val seats: List<RalsatraSeat>,
    val game: RalsatraState?,
    val bodies: BodyState?,
    val playback: ImpactTimeline?,
    val animating: Boolean,
    val thinking: Boolean,
    val strikerPos: Int,
    val winnerTeam: Int,
    val myXp: Int?,
    val turnEndsAt: Long,
    val turnTotalMs: Long,
    val turnSeq: Int,
    val maxMissedTurns: Int,
    val countdownEndsAt: Long,
    val notice: RalsatraNotice?,
    val noticeName: String?,
    val noticeSeq: Int,
    val errorMessage: String?,
    val round: Int,
    val turnSeconds: Int,
    val lastHumanSeat: Int,
    val reconnecting: Boolean,
    /** The online room's code, for the results' subtitle (none offline). */
    val roomCode: String? = null,
) {
    // The members as their readers call them: the screen, the mapper, the activity's runnables and the results.
    val strikerPosition: Int get() = strikerPos
    val disconnected: Boolean get() = reconnecting
    val connectionLost: Boolean get() = reconnecting
    val turnDurationMs: Long get() = turnTotalMs
    fun currentTurn(): Int = currentTurn
    fun currentPlayer(): RalsatraSeat? = currentPlayer
    fun activeSeatIndex(): Int = activeSeatIndex
    fun winnerSide(): TableSide = winnerSide
    @JvmName("aiReady")
    fun isAiReady(): Boolean = isAiReady
    /** The striker may be slid on the local player's turn. */
    fun canMoveStriker(): Boolean = isAiReady

    /**
     * Without a game the turn reads as seat 0.
     */
    val currentTurn: Int get() = game?.seat ?: 0
    val currentPlayer: RalsatraSeat? get() = seats.getOrNull(currentTurn)

    // Pass-and-play follows the turn (the last human while a computer plays); otherwise the first local human seat.
    val activeSeatIndex: Int
        get() = if (mode == GameMode2.PASS_AND_PLAY) {
            val p = currentPlayer
            if (p?.isComputer == true) lastHumanSeat else currentTurn
        } else {
            // Falls back to seat 0 when no seat is a local, non-computer player.
            seats.indexOfFirst { it.isLocal && !it.isComputer }.takeIf { it >= 0 } ?: 0
        }

    val winnerSide: TableSide
        get() {
            val seat = activeSeatIndex
            // With no game, a table of fewer than two seats is treated as two-sided.
            val n = game?.moveCount ?: maxOf(seats.size, 2)
            // Only a count of 4 gives each seat its own side; otherwise seat 0 is BOTTOM and every
            // other seat TOP.
            return if (n == 4) TableSide.values()[seat] else if (seat == 0) TableSide.BOTTOM else TableSide.TOP
        }

    val isAiReady: Boolean
        get() {
            if (phase != GamePhase.PLAYING || animating || thinking || reconnecting) return false
            val g = game ?: return false
            if (g.winner >= 0) return false
            val p = currentPlayer ?: return false
            // The countdown end is compared against wall-clock milliseconds.
            return p.isLocal && !p.isComputer && p.active && System.currentTimeMillis() >= countdownEndsAt
        }
}
