package app.tictactoe

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.ui.theme.AppColors

/**
 * The whole board and everything painted inside it: the grid, the last-move marker, the animated
 * marks, the win line, and the pulsing highlight.
 */
internal class BoardDrawer(
    private val game: TttState,
    private val pulseAnimatable: Animatable<Float, *>,
    private val highlight: Boolean,
    private val marks: List<Animatable<Float, *>>,
    private val pulse: State<Float>,
) : (DrawScope) -> Unit {
  override fun invoke(scope: DrawScope) {
    // Cell size comes from the width alone, so rows use it too; e.g. 300 px wide gives 100 px
    // cells and 6 px bars.
    val cell = scope.size.width / 3f
    val thickness = cell * 0.06f

    // Two-tone grid bars: a translucent copy of each bar sits a touch lower, so each line reads
    // as body over shadow.
    for (i in 1..2) {
      // Shadow copies are drawn before the solid bars so the bars paint over them; each shadow
      // sits 0.6 thickness lower.
      scope.drawRoundRect(
          color = AppColors.gridShadow.copy(alpha = 0.35f),
          topLeft = Offset(i * cell - thickness / 2, thickness * 0.6f),
          size = Size(thickness, scope.size.height),
          cornerRadius = CornerRadius(thickness),
      )
      scope.drawRoundRect(
          color = AppColors.gridShadow.copy(alpha = 0.35f),
          topLeft = Offset(0f, i * cell - thickness / 2 + thickness * 0.6f),
          size = Size(scope.size.width, thickness),
          cornerRadius = CornerRadius(thickness),
      )
      scope.drawRoundRect(
          color = AppColors.gridLine,
          topLeft = Offset(i * cell - thickness / 2, 0f),
          size = Size(thickness, scope.size.height),
          cornerRadius = CornerRadius(thickness),
      )
      scope.drawRoundRect(
          color = AppColors.gridLine,
          topLeft = Offset(0f, i * cell - thickness / 2),
          size = Size(scope.size.width, thickness),
          cornerRadius = CornerRadius(thickness),
      )
    }

    // Last-move marker: a tile behind the most recently played cell.
    if (game.lastCell >= 0) {
      // Row-major index: cell 5 is row 1, column 2. The tile is inset by one bar thickness on each
      // side.
      val row = game.lastCell / 3
      val col = game.lastCell % 3
      scope.drawRoundRect(
          color = AppColors.lastMove,
          topLeft = Offset(col * cell + thickness, row * cell + thickness),
          size = Size(cell - 2 * thickness, cell - 2 * thickness),
          cornerRadius = CornerRadius(cell * 0.18f),
      )
    }

    game.board.forEachIndexed { idx, seat ->
      if (seat == null) return@forEachIndexed
      // r and c are the pixel offsets of the cell's top-left corner.
      val r = idx / 3 * cell
      val c = idx % 3 * cell
      // Each mark is scaled about its cell centre by its pop-in animation value.
      val factor = marks[idx].value
      val pivot = Offset(c + cell / 2, r + cell / 2)
      val canvas = scope.drawContext.canvas
      val previousSize = scope.drawContext.size
      // Save/restore keeps this cell's scale from leaking into later cells; the mark fills a
      // 0.62-cell box centred on the pivot, 0.31 either side.
      canvas.save()
      scope.drawContext.transform.scale(scaleX = factor, scaleY = factor, pivot = pivot)
      scope.drawContext.transform.translate(pivot.x - cell * 0.31f, pivot.y - cell * 0.31f)
      drawMark(scope, seat, cell * 0.62f, drawRings = false)
      scope.drawContext.transform.translate(-(pivot.x - cell * 0.31f), -(pivot.y - cell * 0.31f))
      canvas.restore()
      // Puts back the draw size captured before this cell was drawn.
      scope.drawContext.size = previousSize
    }

    // Win line: drawn from the first winning cell towards the last as the animation runs, over a
    // faint offset shadow.
    if (game.winLine.size == 3 && pulseAnimatable.value > 0f) {
      // Only the two ends are used; the line grows from the first by pulseAnimatable.value, so 0.5
      // reaches the middle cell's centre.
      val a = game.winLine.first()
      val b = game.winLine.last()
      fun center(idx: Int) =
          Offset(idx % 3 * cell + cell / 2, idx / 3 * cell + cell / 2)
      val start = center(a)
      val end = center(b)
      val animatedEnd =
          Offset(
              start.x + (end.x - start.x) * pulseAnimatable.value,
              start.y + (end.y - start.y) * pulseAnimatable.value,
          )
      // The shadow stroke goes first, half a thickness lower, so the accent line covers it.
      scope.drawLine(
          color = AppColors.onAccent.copy(alpha = 0.25f),
          start = start + Offset(0f, thickness * 0.5f),
          end = animatedEnd + Offset(0f, thickness * 0.5f),
          strokeWidth = thickness * 1.5f,
          cap = StrokeCap.Round,
      )
      scope.drawLine(
          color = AppColors.accent,
          start = start,
          end = animatedEnd,
          strokeWidth = thickness * 1.5f,
          cap = StrokeCap.Round,
      )
    }

    // Highlight: a pulsing circle on the center cell plus a small dot that bobs with the pulse.
    if (highlight) {
      // Centre of the middle cell; at pulse 1 the dot sits 0.12 cell lower and the circle alpha
      // reaches 0.65.
      val c = Offset(cell * 1.5f, cell * 1.5f)
      val pointer = c + Offset(0f, pulse.value * (cell * 0.12f))
      scope.drawCircle(
          color = AppColors.accent.copy(alpha = 0.35f + pulse.value * 0.3f),
          radius = cell * 0.32f,
          center = c,
      )
      // A light ring with a smaller dot on top, both 0.18 cell right and down from the bobbing
      // point.
      scope.drawCircle(color = AppColors.onAccent.copy(alpha = 0.85f), radius = cell * 0.09f,
          center = pointer + Offset(cell * 0.18f, cell * 0.18f))
      scope.drawCircle(color = AppColors.highlightDot, radius = cell * 0.07f,
          center = pointer + Offset(cell * 0.18f, cell * 0.18f))
    }
  }
}
