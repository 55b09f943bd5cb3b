package app.tictactoe

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws a seat's mark sized to the canvas' smaller side. [kind] 0 passes `drawRings = true` to
 * [drawMark], any other value `false`.
 */
internal class BoardLayerDrawer(
  private val board: TttSeat,
  private val kind: Int,
) : (DrawScope) -> Unit {
  override fun invoke(scope: DrawScope) {
    // With the smaller side, a 200×120 canvas gives a 120 px mark size.
    val cs = scope.size.minDimension
    when (kind) {
      0 -> drawMark(scope, board.mark, cs, drawRings = true)
      else -> drawMark(scope, board.mark, cs, drawRings = false)
    }
  }
}
