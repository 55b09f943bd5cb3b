/*
 * Holds several seat updates and drawing callbacks behind one Function1, and each invoke picks its
 * branch by kind. Kinds 0 to 4 cast the argument to MindSeat and return an updated copy. Kind 5
 * sets a graphics layer's scale, and any other kind draws a grid on a DrawScope. The constructor
 * is private, so the seven companion instances are the only ones and callers share them.
 */
package mind.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * lambda หลายแบบในคลาสเดียว เลือกด้วย kind:
 * 0–4 คืนสำเนาของ MindSeat ที่ปรับค่าแล้ว, 5 ขยาย graphicsLayer, แบบอื่นวาดเส้นตารางบน Canvas
 */
internal class GridDrawLambda private constructor(
    private val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Each branch casts the argument without a check, so the argument must match its kind's
     * expected type or a ClassCastException is thrown.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val seat = p1 as MindSeat
                // The streak goes up by one and best keeps the larger value: streak 2 with best 4
                // gives streak 3 with best 4, and streak 4 with best 4 gives best 5.
                val streak = seat.streak + 1
                return seat.copy(score = seat.score + 1, streak = streak, best = maxOf(seat.best, streak))
            }

            1 -> {
                val seat = p1 as MindSeat
                // Only the streak is set to zero, so score, best and level carry over unchanged.
                return seat.copy(streak = 0)
            }

            2 -> {
                val seat = p1 as MindSeat
                return seat.copy(streak = 0)
            }

            3 -> {
                val seat = p1 as MindSeat
                val streak = seat.streak + 1
                // This is the same update as kind 0, and the level also goes up by one.
                return seat.copy(score = seat.score + 1, streak = streak, best = maxOf(seat.best, streak), level = seat.level + 1)
            }

            4 -> {
                val seat = p1 as MindSeat
                val streak = seat.streak + 1
                return seat.copy(score = seat.score + 1, streak = streak, best = maxOf(seat.best, streak))
            }

            5 -> {
                val scope = p1 as GraphicsLayerScope
                scope.apply {
                    scaleX = 1.15f
                    scaleY = 1.15f
                }
                return Unit
            }

            else -> {
                val scope = p1 as DrawScope
                with(scope) {
                    // Lines start at zero and step one cell, which is 28dp in pixels, until they
                    // reach the edge. A 100px width with 28px cells gives vertical lines at 0, 28,
                    // 56 and 84.
                    val cell = 28.dp.toPx()
                    val gridColor = app.ui.theme.AppColors.accent.copy(alpha = 0.07f)
                    var x = 0f
                    while (x < scope.size.width) {
                        scope.drawLine(
                            color = gridColor,
                            start = Offset(x, 0f),
                            end = Offset(x, scope.size.height),
                            strokeWidth = 1.dp.toPx(),
                        )
                        x += cell
                    }
                    var y = 0f
                    while (y < scope.size.height) {
                        scope.drawLine(
                            color = gridColor,
                            start = Offset(0f, y),
                            end = Offset(scope.size.width, y),
                            strokeWidth = 1.dp.toPx(),
                        )
                        y += cell
                    }
                }
                return Unit
            }
        }
    }

    companion object {
        val RESET_STATE = GridDrawLambda(0)
        val RESET_SELECTION = GridDrawLambda(1)
        val CLEAR_CURSOR = GridDrawLambda(2)
        val ADVANCE_WITH_MARK = GridDrawLambda(3)
        val ADVANCE_STEP = GridDrawLambda(4)
        val SCALE_LAYER = GridDrawLambda(5)
        val DRAW_GRID = GridDrawLambda(6)
    }
}
