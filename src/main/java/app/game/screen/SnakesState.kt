/*
 * Immutable snapshot of a board: its players, the seat to move, the phase and the roll counters.
 */
package app.game.screen

data class SnakesState(
    val boardId: String,
    val players: List<SnakesPlayer>,
    val currentSeat: Int,
    val phase: String,
    val sixes: Int,
    val rollCount: Int,
    val lastRoll: Int,
    val turn: Int,
    val winner: Int,
) {
    /**
     * This is a case-sensitive match against the exact string "finished".
     */
    val isFinished: Boolean get() = phase == "finished"
}
