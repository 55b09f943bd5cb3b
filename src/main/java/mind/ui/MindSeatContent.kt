/*
 * Draws the board or pane for one game kind: 0 draws the grid puzzle, 1 and 2 draw the quiz pane,
 * and any other kind draws the yaad board.
 */
package mind.ui

import androidx.compose.runtime.Composer

class MindSeatContent(
    private val kind: Int,
    private val state: MindUi,
    private val controller: DuelController,
    private val flag: Boolean,
    private val changedFlags: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Sets the lowest bit of the stored flags. The changed argument is ignored.
        val flags = changedFlags or 0b0001
        when (kind) {
            0 -> GridPuzzleBoard(state, controller, flag, composer, flags)
            1 -> QuizPane(state, controller, flag, composer, flags)
            2 -> QuizPane(state, controller, flag, composer, flags)
            else -> YaadPuzzleBoard(state, controller, flag, composer, flags)
        }
    }
}
