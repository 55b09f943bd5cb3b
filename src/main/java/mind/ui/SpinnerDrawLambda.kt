/*
 * Puts two callbacks in one Function1, chosen by kind, and the constructor fields change type and
 * meaning from branch to branch. Kind 0 scores a MindSeat against a Puzzle. With reset it marks
 * the seat done, using the free-cell count as the score and color as doneMs; without reset it
 * counts free cells whose candidate value matches the solution. Any other kind draws a radar on a
 * DrawScope: faint rings and a crosshair, then two pulse rings when reset is false, then blips
 * from MatchmakingUi.blipPoints that fade with their angle behind the sweep.
 */
package mind.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.compose.ComposerHelpers
import game.Puzzle
import matchsearch.MatchmakingUi

/**
 * lambda สองแบบในคลาสเดียว: kind 0 ตั้ง score ของ seat จากจำนวนช่องที่ตรงกับคำตอบ
 * แบบอื่นวาดเรดาร์ (วงแหวน เส้นกากบาท คลื่น และจุดที่จางตามมุมกวาด) บน Canvas
 */
private class SpinnerDrawLambda(
    private val kind: Int,
    private val reset: Boolean,
    private val target: Any,
    private val color: Long,
    private val source: Any,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val seat = p1 as MindSeat
                val puzzle = target as Puzzle
                // With reset the score is just the number of free cells, and source is never read.
                val score = if (reset) {
                    puzzle.freeCellIndices().size
                } else {
                    val candidate = source as ArrayList<Int>
                    var matches = 0
                    val solution = puzzle.solution
                    if (solution != null) {
                        for (index in puzzle.freeCellIndices()) {
                            // A candidate position past the end of the list counts as 0, so a
                            // short list is compared without throwing. For example, with free
                            // cells 2 and 5 and a candidate list of size 4, cell 5 is compared as
                            // 0. A null solution leaves the score at 0.
                            val value = if (index in 0..candidate.lastIndex) candidate[index] else 0
                            if (value == solution[index]) {
                                matches += 1
                            }
                        }
                    }
                    matches
                }
                // In the reset case the color field is stored as doneMs.
                if (reset) seat.copy(score = score, done = true, doneMs = color) else seat.copy(score = score)
            }

            else -> {
                val scope = p1 as DrawScope
                with(scope) {
                    val radius = scope.size.minDimension / 2f
                    // A canvas with zero size draws nothing, and this return leaves invoke.
                    if (radius <= 0f) {
                        return Unit
                    }
                    val center = Offset(scope.size.width / 2f, scope.size.height / 2f)
                    val accent = app.ui.theme.AppColors.accent
                    val gridColor = accent.copy(alpha = 0.1f)
                    for (fraction in floatArrayOf(0.36f, 0.68f, 1f)) {
                        scope.drawCircle(
                            color = gridColor,
                            radius = radius * fraction - 1.dp.toPx(),
                            center = center,
                            style = Stroke(width = 1.5f.dp.toPx()),
                        )
                    }
                    scope.drawLine(
                        color = gridColor,
                        start = Offset(center.x - radius, center.y),
                        end = Offset(center.x + radius, center.y),
                        strokeWidth = 1.dp.toPx(),
                    )
                    scope.drawLine(
                        color = gridColor,
                        start = Offset(center.x, center.y - radius),
                        end = Offset(center.x, center.y + radius),
                        strokeWidth = 1.dp.toPx(),
                    )
                    if (!reset) {
                        // In this branch target holds the wave animation state, not a Puzzle.
                        val wave = target as androidx.compose.runtime.State<Float>
                        for (index in 0..1) {
                            // The two rings sit half a cycle apart and fade as they grow. A wave
                            // value of 0.8 gives progress 0.8 and 0.3, and so alpha 0.1 and 0.35.
                            val progress = ((index * 0.5f) + wave.value) % 1f
                            scope.drawCircle(
                                color = androidx.compose.ui.graphics.Color(color.toULong()).copy(alpha = (1f - progress) * 0.5f),
                                radius = ComposerHelpers.ringRadius(progress, 0.7f, 0.3f, radius),
                                center = center,
                                style = Stroke(width = 2.dp.toPx()),
                            )
                        }
                    }
                    // Reset fixes the sweep at 300 degrees. Otherwise source supplies the animated
                    // angle.
                    val angle = if (reset) 300f else (source as androidx.compose.runtime.State<Float>).value
                    // blipPoints เก็บเป็นคู่ (มุมเป็นองศา, สัดส่วนของรัศมี)
                    for (index in 0..MatchmakingUi.blipPoints.lastIndex step 2) {
                        val arcStart = MatchmakingUi.blipPoints[index]
                        val arcLength = MatchmakingUi.blipPoints[index + 1]
                        // The angle from blip to sweep is brought into 0..360 and faded over 110
                        // degrees. With the sweep at 300, a blip at 250 is 50 degrees behind and
                        // gets a brush of about 0.55. A blip at 310 comes out as 350 degrees,
                        // clamps to 0 and is skipped. blipPoints must have an even count, because
                        // each step also reads index + 1.
                        val brush = (1f - ((((angle - arcStart) % 360f) + 360f) % 360f) / 110f).coerceIn(0f, 1f)
                        if (brush <= 0f) {
                            continue
                        }
                        val point = Offset(
                            ComposerHelpers.orbitX(kotlin.math.cos(arcStart / 180f * kotlin.math.PI.toFloat()), radius, arcLength, center.x),
                            center.y + radius * kotlin.math.sin(arcStart / 180f * kotlin.math.PI.toFloat()) * arcLength,
                        )
                        // A wide, see-through halo in the packed color is drawn first, then a
                        // small accent core on top, and both scale their alpha by brush.
                        scope.drawCircle(
                            color = androidx.compose.ui.graphics.Color(color.toULong()).copy(alpha = brush * 0.35f),
                            radius = 9.dp.toPx(),
                            center = point,
                        )
                        scope.drawCircle(
                            color = accent.copy(alpha = brush),
                            radius = 3.5f.dp.toPx(),
                            center = point,
                        )
                    }
                }
            }
        }
    }
}
