/*
 * Syncs each cell's animatable with the board: empty cells snap to 0, and filled cells still at 0
 * get a launched animation, so run returns without waiting for it.
 */
package app.tictactoe

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResetCellsAction(
    private val game: TttState,
    private val cells: List<Animatable<Float, *>>,
    private val coroutineScope: CoroutineScope,
    private val highlight: Boolean,
) {
  suspend fun run() {
    game.board.forEachIndexed { idx, mark ->
      val a = cells[idx]
      if (mark == null) a.snapTo(0f)
      else if (a.value == 0f) coroutineScope.launch { ScaleSpringAnimation(highlight, a) }
    }
  }
}
