package app.quest

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.ui.theme.AppColors
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** The mascot's pose in WeatherIcon. */
enum class WeatherCondition { PEEK_BELL, CHEER, WAVE, WORRY_SWEAT }

/** A swing of -1..1 over one cycle of [phase] (0..1), for the mascot's motion. */
internal fun wobble(phase: Float): Float = sin(phase * 2f * PI.toFloat())

/**
 * Draws one of the mascot's limbs from [start], [length] long at [angle] degrees (y grows downward,
 * so negative angles point up), with [stroke]'s width and cap; returns the limb's end.
 */
internal fun DrawScope.drawStreak(@Suppress("UNUSED_PARAMETER") d: Float, angle: Float, length: Float, start: Offset, stroke: Stroke): Offset {
    val radians = Math.toRadians(angle.toDouble())
    val end = start + Offset((cos(radians) * length).toFloat(), (sin(radians) * length).toFloat())
    drawLine(AppColors.outline, start, end, strokeWidth = stroke.width, cap = stroke.cap)
    return end
}
