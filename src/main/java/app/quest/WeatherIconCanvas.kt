/*
 * Draws one frame of a rounded-square character whose pose and extras depend on a
 * WeatherCondition. The caller supplies phase, a position in the animation cycle, and intensity,
 * which scales eye height. invoke sizes everything from the canvas's smaller side d and draws in a
 * fixed order so later shapes cover earlier ones: feet and ground shadow, then the condition's
 * streaks and extras, then the body, face, cheeks and mouth. The whole figure sits inside one
 * lean-and-bob transform.
 */
package app.quest

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import app.ui.theme.AppColors
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Keeps no state between calls, so each invoke redraws the whole frame from the three constructor
 * values.
 */
internal class WeatherIconCanvas(
  private val condition: WeatherCondition,
  private val phase: Float,
  private val intensity: Float,
) : (DrawScope) -> Unit {
  override fun invoke(scope: DrawScope) = with(scope) {
    // Every coordinate is a fraction of d, so on a non-square canvas the figure fills a d×d square
    // at the top-left.
    val d = size.minDimension
    val stroke = d * 0.035f
    // bob is zero or negative, which lifts the figure; with d = 100 and wobble returning 0.5, bob
    // is -3 px.
    val bob = if (condition == WeatherCondition.CHEER) -abs(wobble(phase)) * d * 0.06f else 0f
    // Positive degrees turn clockwise about the bottom-centre point (0.5d, 0.92d).
    val lean = if (condition == WeatherCondition.PEEK_BELL) 12f else 0f
    val center = Offset(d * 0.5f, d * 0.92f)

    withTransform({ rotate(degrees = lean, pivot = center); translate(top = bob) }) {
      val head = Rect(Offset(d * 0.20f, d * 0.20f), Size(d * 0.60f, d * 0.58f))
      val headRadius = CornerRadius(d * 0.16f)
      if (condition != WeatherCondition.PEEK_BELL) {
        listOf(0.36f, 0.64f).forEach { x ->
          drawOval(AppColors.feet, Offset(d * x - d * 0.07f, d * 0.76f), Size(d * 0.14f, d * 0.08f))
        }
        // Subtracting bob cancels the translate, so the shadow stays on the ground while the body
        // rises.
        drawOval(AppColors.groundShadow, Offset(d * 0.28f, d * 0.86f - bob), Size(d * 0.44f, d * 0.05f))
      }

      // Streaks are drawn before the head so the head covers their inner ends; both start 60% down
      // the head, inset 0.02d from its sides.
      val streakStroke = Stroke(width = d * 0.05f, cap = StrokeCap.Round)
      val leftStart = Offset(head.left + d * 0.02f, head.top + head.height * 0.60f)
      val rightStart = Offset(head.right - d * 0.02f, head.top + head.height * 0.60f)
      when (condition) {
        WeatherCondition.CHEER -> {
          drawStreak(d, 140f, d * 0.12f, leftStart, streakStroke)
          // The Offset returned here becomes the pivot and anchor for the canopy and wind lines
          // below.
          val umbrella = drawStreak(d, -35f, d * 0.20f, rightStart, streakStroke)
          // wobble is sampled four times per cycle, and the swing drops to a quarter in the second
          // half: a wobble of 0.5 gives 9° before phase 0.5 and 2.25° after.
          val pitch = wobble(phase * 4f) * 18f * if (phase < 0.5f) 1f else 0.25f
          withTransform({ rotate(degrees = pitch, pivot = umbrella) }) {
            val canopy = Offset(umbrella.x + d * 0.02f, umbrella.y - d * 0.02f)
            val canopyLength = d * 0.20f
            // Closed dome: from the apex it curves out to the right rim at 0.78L below, runs
            // straight to the left rim, then curves back to the apex.
            val canopyPath = Path().apply {
              moveTo(canopy.x, canopy.y)
              cubicTo(
                canopy.x + canopyLength * 0.42f,
                canopy.y,
                canopy.x + canopyLength * 0.42f,
                canopy.y + canopyLength * 0.5f,
                canopy.x + canopyLength * 0.5f,
                canopy.y + canopyLength * 0.78f,
              )
              lineTo(canopy.x - canopyLength * 0.5f, canopy.y + canopyLength * 0.78f)
              cubicTo(
                canopy.x - canopyLength * 0.42f,
                canopy.y + canopyLength * 0.5f,
                canopy.x - canopyLength * 0.42f,
                canopy.y,
                canopy.x,
                canopy.y,
              )
              close()
            }
            // The gradient spans the full length L, so it stops a little below the rim at 0.78L.
            drawPath(
              canopyPath,
              Brush.verticalGradient(listOf(AppColors.accent, AppColors.accentDark), canopy.y, canopy.y + canopyLength),
            )
            drawPath(canopyPath, AppColors.outline, style = Stroke(width = canopyLength * 0.08f))
            drawCircle(AppColors.outline, canopyLength * 0.11f, Offset(canopy.x, canopy.y + canopyLength * 0.90f))
            drawCircle(AppColors.outline, canopyLength * 0.07f, Offset(canopy.x, canopy.y - canopyLength * 0.04f))
          }
          // Wind lines show only in the first half of the cycle, while the canopy swings fully.
          if (phase < 0.5f) {
            val wind = Offset(umbrella.x + d * 0.12f, umbrella.y - d * 0.02f)
            // Each line runs from 0.09d to 0.13d out along its angle; negative sine points up on
            // screen, so -30° starts about (0.078d, -0.045d) from wind.
            listOf(-30f, 0f, 30f).forEach { angle ->
              val direction = Math.toRadians(angle.toDouble())
              drawLine(
                AppColors.accent,
                wind + Offset((cos(direction) * d * 0.09f).toFloat(), (sin(direction) * d * 0.09f).toFloat()),
                wind + Offset((cos(direction) * d * 0.13f).toFloat(), (sin(direction) * d * 0.13f).toFloat()),
                strokeWidth = d * 0.02f,
                cap = StrokeCap.Round,
              )
            }
          }
        }
        WeatherCondition.PEEK_BELL -> {
          drawStreak(d, 120f, d * 0.16f, leftStart, streakStroke)
          // The angle swings 22° per unit of wobble around -60°.
          drawStreak(d, -60f + wobble(phase) * 22f, d * 0.20f, rightStart, streakStroke)
        }
        WeatherCondition.WAVE -> {
          // One arm down, the other raised and waving.
          drawStreak(d, 130f, d * 0.14f, leftStart, streakStroke)
          // Sampling phase × 2 makes this angle swing twice per cycle.
          drawStreak(d, -75f + wobble(phase * 2f) * 25f, d * 0.22f, rightStart, streakStroke)
        }
        WeatherCondition.WORRY_SWEAT -> {
          // shake enters the two angles with opposite signs, so the streaks move as mirror images.
          val shake = wobble(phase) * 10f
          drawStreak(d, -125f - shake, d * 0.22f, leftStart, streakStroke)
          drawStreak(d, -55f + shake, d * 0.22f, rightStart, streakStroke)
          // Two points near the top corners, just outside the head's left and right edges.
          val drops = arrayOf(Offset(d * 0.12f, d * 0.14f), Offset(d * 0.88f, d * 0.12f))
          drops.forEachIndexed { index, drop ->
            val arm = (abs(wobble(phase + index * 0.5f)) * 0.4f + 0.6f) * streakStroke.width
            // Each quadratic uses the centre as its control point, pinching the sides inward into
            // a four-pointed star.
            val sparkle = Path().apply {
              moveTo(drop.x, drop.y - arm)
              quadraticBezierTo(drop.x, drop.y, drop.x + arm, drop.y)
              quadraticBezierTo(drop.x, drop.y, drop.x, drop.y + arm)
              quadraticBezierTo(drop.x, drop.y, drop.x - arm, drop.y)
              quadraticBezierTo(drop.x, drop.y, drop.x, drop.y - arm)
              close()
            }
            drawPath(sparkle, AppColors.bodyBottom)
          }
        }
      }

      // A copy shifted 0.04d down is drawn first, so after the fill covers it only a lower rim
      // stays visible.
      drawRoundRect(AppColors.bodyShadow, head.topLeft + Offset(0f, d * 0.04f), head.size, headRadius)
      drawRoundRect(
        Brush.verticalGradient(listOf(AppColors.bodyTop, AppColors.bodyBottom), head.top, head.bottom),
        head.topLeft,
        head.size,
        headRadius,
      )
      drawRoundRect(AppColors.outline, head.topLeft, head.size, headRadius, Stroke(stroke))
      // A 55%-alpha pill near the top-left corner, drawn over the outline.
      val crease = AppColors.highlight.copy(alpha = 0.55f)
      drawRoundRect(
        crease,
        head.topLeft + Offset(d * 0.07f, d * 0.05f),
        Size(d * 0.16f, d * 0.05f),
        CornerRadius(d * 0.03f),
      )
      // Two spots at opposite corners, each inset 0.10d from both edges.
      val chalk = AppColors.spot
      val chalkRadius = d * 0.028f
      drawCircle(chalk, chalkRadius, Offset(head.right - d * 0.10f, head.top + d * 0.10f))
      drawCircle(chalk, chalkRadius, Offset(head.left + d * 0.10f, head.bottom - d * 0.10f))

      // Eye line sits at 42% of head height; the eyes are ±0.12d from the head's centre.
      val eyeY = head.top + head.height * 0.42f
      val eyeX = d * 0.12f
      val centerX = head.center.x
      if (condition == WeatherCondition.CHEER) {
        // Closed, smiling eyes drawn as upward arcs
        listOf(centerX - eyeX, centerX + eyeX).forEach { x ->
          val eye = Path().apply {
            moveTo(x - d * 0.05f, eyeY + d * 0.02f)
            // The control point is above the ends, so the stroke bows upward.
            quadraticBezierTo(x, eyeY - d * 0.06f, x + d * 0.05f, eyeY + d * 0.02f)
          }
          drawPath(
            eye,
            AppColors.outline,
            style = Stroke(width = d * 0.03f, cap = StrokeCap.Round),
          )
        }
      } else {
        listOf(centerX - eyeX, centerX + eyeX).forEach { x ->
          val eyeHeight = d * 0.11f * intensity.coerceIn(0.1f, 1f)
          drawOval(AppColors.outline, Offset(x - d * 0.045f, eyeY - eyeHeight / 2f), Size(d * 0.09f, eyeHeight))
          // The catch-light is hidden whenever intensity is 0.5 or less, so it disappears during
          // the blink dip.
          if (intensity > 0.5f) {
            drawCircle(AppColors.highlight, d * 0.018f, Offset(x + d * 0.012f, eyeY - eyeHeight * 0.22f))
          }
        }
      }
      // Cheeks sit ±0.20d from centre, 0.06d below the eye line, at 45% alpha.
      listOf(centerX - d * 0.20f, centerX + d * 0.20f).forEach { x ->
        drawOval(
          AppColors.accent.copy(alpha = 0.45f),
          Offset(x - d * 0.045f, eyeY + d * 0.06f),
          Size(d * 0.09f, d * 0.045f),
        )
      }

      val mouthY = eyeY + d * 0.10f
      if (condition == WeatherCondition.CHEER) {
        // The downward-bowing curve closed by a straight top edge gives a filled open smile, and
        // the tongue oval sits inside it.
        drawPath(
          Path().apply {
            moveTo(centerX - d * 0.07f, mouthY - d * 0.01f)
            quadraticBezierTo(centerX, mouthY + d * 0.12f, centerX + d * 0.07f, mouthY - d * 0.01f)
            close()
          },
          AppColors.outline,
        )
        drawOval(
          AppColors.tongue,
          Offset(centerX - d * 0.03f, mouthY + d * 0.025f),
          Size(d * 0.06f, d * 0.03f),
        )
      } else {
        // Other conditions get only a thin stroked smile, half as deep as the CHEER mouth.
        drawPath(
          Path().apply {
            moveTo(centerX - d * 0.045f, mouthY)
            quadraticBezierTo(centerX, mouthY + d * 0.05f, centerX + d * 0.045f, mouthY)
          },
          AppColors.outline,
          style = Stroke(width = d * 0.025f, cap = StrokeCap.Round),
        )
      }
      drawContext.transform.translate(top = -bob)
    }
  }
}
