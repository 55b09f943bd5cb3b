/*
 * Draws the 3×3 number puzzle as a square 5×5 grid. Even rows and columns hold number cells, and
 * the gaps between them hold operators and equals signs. The whole grid shakes on wrongSeq and
 * pops on correctSeq only while showHighlight is true. Taps on number cells go to the controller
 * through CellTapAction.
 */
package mind.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import game.Operators
import game.Puzzle

@Composable
internal fun BoxWithConstraintsScope.MindBoardContent(
    state: MindUiState,
    showHighlight: Boolean,
    board: Puzzle,
    cellValues: List<Int>,
    interactive: Boolean,
    controller: DuelController,
    selectionMap: SnapshotStateMap<Int, Boolean>,
) {
    // The smaller constraint sets the side, so the grid stays square in either orientation; for
    // example, 300 by 400 dp gives 60 dp cells.
    val side = maxWidth.coerceAtMost(maxHeight)
    val cellSize = side / 5
    Column(
        modifier = Modifier
            .size(side)
            .shakeOn(state.wrongSeq)
            .popOn(if (showHighlight) state.correctSeq else null),
    ) {
        for (row in 0 until 5) {
            Row {
                for (col in 0 until 5) {
                    Box(
                        modifier = Modifier.size(cellSize).padding(3.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        when {
                            row % 2 == 0 && col % 2 == 0 -> {
                                // Maps even grid positions to a row-major puzzle index from 0 to
                                // 8; for example, row 2, col 4 gives 1*3 + 2 = 5.
                                val idx = (row / 2) * 3 + (col / 2)
                                // Kind 0 forwards idx to DuelController.onSlotTapped, and
                                // remember(idx) keeps one positioning lambda per cell.
                                drawNumberCell(
                                    index = idx,
                                    given = board.given[idx],
                                    placed = cellValues[idx],
                                    selected = state.selectedCell == idx,
                                    solved = showHighlight,
                                    enabled = interactive,
                                    onClick = CellTapAction(controller, idx, 0),
                                    onPositioned = remember(idx) {
                                        { _ -> selectionMap[idx] = true }
                                    },
                                )
                            }
                            // Column 1 of a number row shows that row's operator, and column 3
                            // shows equals.
                            row % 2 == 0 && col == 1 -> drawOpText(Operators.symbolFor(board.rowOps[row / 2]))
                            row % 2 == 0 && col == 3 -> drawOpText("=")
                            // The same layout applies down the columns. Cells where both row and
                            // column are odd match no branch and stay empty.
                            col % 2 == 0 && row == 1 -> drawOpText(Operators.symbolFor(board.colOps[col / 2]))
                            col % 2 == 0 && row == 3 -> drawOpText("=")
                        }
                    }
                }
            }
        }
    }
}
