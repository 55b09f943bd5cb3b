/*
 * Holds one immutable snapshot of a duel's quiz, grid, yaad and outcome fields. Two helpers read
 * the grid slots and count any negative value as empty.
 */
package mind.ui

import com.zalritec.khelwala.core.model.GameType
import game.Puzzle
import game.Question
import game.Round

data class MindUi(
    val game: GameType,
    val mode: OpponentMode,
    val phase: DuelPhase,
    val seats: List<MindSeat>,
    val activeSeat: Int,
    val startAt: Long,
    val endAt: Long,
    val durationMs: Long,
    // quiz
    val questions: List<Question>,
    val qIndex: Int,
    val input: String,
    // grid puzzle
    val puzzle: Puzzle?,
    val slots: List<Int>,
    val selectedCell: Int,
    val canUndo: Boolean,
    val canRedo: Boolean,
    // yaad
    val round: Round?,
    val yaadStep: CellStatus,
    val taps: List<Int>,
    val wrongTap: Int,
    val correctSeq: Int,
    val wrongSeq: Int,
    // outcome
    val winner: Int?,
    val ratingBefore: Int?,
    val ratingAfter: Int?,
    val myXp: Int?,
    val reason: String?,
    val errorMessage: String?,
) {
    fun filledCount(): Int = slots.count { it >= 0 }
    /**
     * Duplicate values collapse into one. For example, slots [3, -1, 3, 0] give filledCount 3 but
     * a set of only two values.
     */
    fun filledSlots(): Set<Int> =
        slots.filter { it >= 0 }.toSet()
}
