/*
 * Plays a one-shot celebration overlay for each new params.key. A timeline animatable moves seeded
 * confetti rectangles outward and downward from a point 40% down the box, while a second
 * animatable fades a caption in and out. The LaunchedEffect restarts both when the key changes.
 * With reduce-motion both snap to their end values, so nothing is drawn, and once progress reaches
 * 1 the composable emits nothing.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.AppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Each piece picks one of these colours by uniform random index.
 */
private val confettiColors = listOf(
    AppColors.coreHotBase, AppColors.flameHotMid, AppColors.confettiAccent,
    AppColors.confettiHighlight, AppColors.confettiBright, AppColors.flameHotBase, AppColors.confettiDeep
)

@Composable
fun ConfettiOverlay(
    params: ConfettiParams?,
    reduceMotion: Boolean,
    modifier: Modifier = Modifier,
    s: (String) -> String
) {
    // A null params renders nothing and launches no effect.
    if (params == null) return
    val progress = remember(params.key) { Animatable(0f) }
    val textAlpha = remember(params.key) { Animatable(0.4f) }
    // The progress animation runs in a child coroutine so the caption sequence can run alongside
    // it. The caption fades in at 672 ms (2400 × 0.28), holds for another 672 ms, then fades out
    // over 912 ms.
    LaunchedEffect(params.key) {
        val totalMs = 2400
        if (reduceMotion) {
            progress.snapTo(1f)
            textAlpha.snapTo(0f)
        } else {
            launch { progress.animateTo(1f, tween(totalMs, easing = LinearEasing)) }
            delay((totalMs * 0.28f).toLong())
            textAlpha.animateTo(1f, tween(250))
            delay((totalMs * 0.28f).toLong())
            textAlpha.animateTo(0f, tween((totalMs * 0.38f).toInt()))
        }
    }
    // Progress ends at 2400 ms, which is before the caption's fade-out would finish, so the
    // overlay disappears at that point.
    if (progress.value >= 1f) return

    // Seeding Random with the key keeps the same scatter across recompositions. Angles span -160°
    // to -20°, converted to radians, which fans the pieces upward because screen y points down.
    // Each piece's start staggers its launch by up to 12% of the timeline.
    val pieces = remember(params.key) {
        val rng = Random(params.key)
        val count = if (reduceMotion) 0 else 44
        List(count) {
            ConfettiPiece(
                angle = 0.017453292f * (rng.nextFloat() * 140f - 160f),
                speed = 0.55f + rng.nextFloat() * 0.75f,
                spin = (rng.nextFloat() - 0.5f) * 1440f,
                color = confettiColors[rng.nextInt(0, confettiColors.size)],
                widthDp = 5f + rng.nextFloat() * 5f,
                heightDp = 8f + rng.nextFloat() * 6f,
                start = rng.nextFloat() * 0.12f
            )
        }
    }
    val density = LocalDensity.current
    val boardSize = remember { mutableStateOf(Offset.Zero) }
    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .onGloballyPositioned {
                boardSize.value = Offset(it.size.width.toFloat(), it.size.height.toFloat())
            }
    ) {
        val centerX = constraints.maxWidth / 2f
        val centerY = constraints.maxHeight * 0.40f
        pieces.forEach { piece ->
            val t = ((progress.value - piece.start) / (1f - piece.start)).coerceIn(0f, 1f)
            // Local time is remapped past the piece's start. For example, start 0.1 at progress
            // 0.55 gives t 0.5. Pieces that have not started yet are skipped.
            if (t <= 0f) return@forEach
            val travel = t * t
            // Distance grows quadratically from 60 px. For example, speed 1, height 1000 and t 0.5
            // give 60 + 700 × 0.25 = 235 px.
            val dist = 60f + piece.speed * constraints.maxHeight.toFloat() * 0.7f * travel
            val x = centerX + cos(piece.angle) * dist
            // An extra 900 × t² px pulls pieces downward like gravity, reaching 900 px at the end.
            val y = centerY + sin(piece.angle) * dist + 900f * t * t
            // Opacity stays full until t 0.6, then falls linearly to 0 at t 1. For example, t 0.8
            // gives 0.5.
            val alpha = (if (t > 0.6f) (1f - (t - 0.6f) / 0.4f) else 1f).coerceAtLeast(0f)
            // Each piece is its own Canvas, with its top-left offset to the computed pixel point
            // after converting to dp.
            Canvas(
                Modifier
                    .offset(x = with(density) { x.toDp() }, y = with(density) { y.toDp() })
                    .size(width = piece.widthDp.dp, height = piece.heightDp.dp)
                    .graphicsLayer {
                        // spin is the total rotation over the piece's life, up to ±720°.
                        rotationZ = piece.spin * t
                        this.alpha = alpha
                    }
            ) {
                drawRoundRect(
                    color = piece.color,
                    topLeft = Offset.Zero,
                    size = size,
                    cornerRadius = CornerRadius(2f, 2f)
                )
            }
        }
        // textAlpha starts at 0.4, so the caption is visible at once and only disappears after the
        // fade-out reaches 0.
        if (textAlpha.value > 0f) {
            Text(
                text = if (params.saved) s("streak.celebration.saved") else s("streak.celebration.secured"),
                color = AppColors.flameHotMid,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 24.sp,
                letterSpacing = 0.5.sp,
                modifier = Modifier
                    .offset(y = -maxHeight * 0.24f)
                    .graphicsLayer {
                        alpha = textAlpha.value
                        // The caption grows from 90% to full size as it fades in and shrinks back
                        // as it fades out.
                        scaleX = 0.9f + 0.1f * textAlpha.value
                        scaleY = 0.9f + 0.1f * textAlpha.value
                    }
            )
        }
    }
}
