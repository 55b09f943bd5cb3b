/*
 * Holds an immutable snapshot of the snakes game screen: phase, seats, dice, turn timers, jump and
 * notice data, and round scores. Its one method compares the system clock with countdownEndsAt for
 * the seat on turn.
 */
package app.game3

data class SnakesUi(
    val mode: ConnectionMode,
    val phase: Phase,
    val seats: List<SnakesSeat>,
    val shown: List<Int>,
    val current: Int,
    val dice: Int,
    val rolling: Boolean,
    val busy: Boolean,
    val winner: Int,
    val myXp: Int?,
    val turnEndsAt: Long,
    val turnTotalMs: Long,
    val turnSeq: Int,
    val maxMissedTurns: Int,
    val countdownEndsAt: Long,
    val notice: FailureCause?,
    val noticeName: String?,
    val noticeSeq: Int,
    val stepSeq: Int,
    val jump: FailureCause?,
    val jumpSeq: Int,
    val jumpSeat: Int,
    val jumpFrom: Int,
    val jumpTo: Int,
    val diceSeq: Int,
    val errorMessage: String?,
    val round: Int,
    val reconnecting: Boolean,
    val latencyMs: Long,
    val scores: List<Int> = emptyList(),
    val roundLimit: Int = 3,
) {
    /** True when an active local human seat is on turn, nothing is in progress and the countdown has run out. */
    fun isLocalCountdownExpired(): Boolean =
        phase == Phase.PLAYING &&
            !busy &&
            !rolling &&
            !reconnecting &&
            (seats.getOrNull(current)?.takeIf { it.isLocal && !it.isComputer && it.active }?.let {
                // The clock is read on every call, so an unchanged snapshot turns true once
                // countdownEndsAt passes; a current index outside seats yields null and therefore
                // false.
                System.currentTimeMillis() >= countdownEndsAt
            } ?: false)
}
