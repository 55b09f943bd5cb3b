/*
 * Draws the streak flame and the freeze shield on Compose canvases. StreakFlame either paints one
 * still frame or runs four looping values from one infinite transition: sway and inner go into
 * drawFlame, while stretch and the burst pulse scale the whole canvas layer. drawFlame draws the
 * outer body and a smaller core from the same flamePath outline. FreezeShield draws a teardrop
 * outline, with a tinted fill and a dot when filled.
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

// The streak flame and the freeze shield, drawn by the streak screens; moved from EngagementFx.kt,
// whose confetti waits on the rest of app.quest.

private val hotColors = listOf(AppColors.flameHotTop, AppColors.flameHotMid, AppColors.flameHotBase)
/**
 * The hot gradients have three stops from top to bottom and the cool ones two; drawFlame picks a
 * pair by its hot flag.
 */
private val innerHotColors = listOf(AppColors.coreHotTop, AppColors.coreHotMid, AppColors.coreHotBase)
private val coolColors = listOf(AppColors.flameCoolTop, AppColors.flameCoolBase)
private val innerCoolColors = listOf(AppColors.coreCoolTop, AppColors.coreCoolBase)

@Composable
fun StreakFlame(
    size: Dp,
    active: Boolean,
    modifier: Modifier = Modifier,
    animated: Boolean,
    justBurst: Boolean = false,
    glow: Boolean = false
) {
    // Without animation the flame is drawn once at rest, with no sway and the core at full scale,
    // and no transition is created.
    if (!animated) {
        Canvas(modifier.size(size)) {
            drawFlame(active, sway = 0f, stretch = 1f, glow = glow)
        }
        return
    }
    val transition = rememberInfiniteTransition(label = "flame")
    // Sway is a fraction of the width; an active flame flickers faster, reversing every 520 ms
    // instead of every 1400 ms.
    val sway by transition.animateFloat(
        initialValue = -0.05f,
        targetValue = 0.05f,
        animationSpec = infiniteRepeatable(tween(if (active) 520 else 1400, easing = LinearEasing), RepeatMode.Reverse),
        label = "sway"
    )
    val stretch by transition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(tween(if (active) 380 else 1100, easing = LinearEasing), RepeatMode.Reverse),
        label = "stretch"
    )
    // Inner goes to drawFlame as the core's scale, so the core pulses on its own 300 ms beat
    // inside the outer shape.
    val inner by transition.animateFloat(
        initialValue = 0.9f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(tween(300, easing = LinearEasing), RepeatMode.Reverse),
        label = "inner"
    )
    // When justBurst is false both ends are 1, so the layer is never enlarged; when it is true the
    // flame swells to 112% and back every 900 ms.
    val burst by transition.animateFloat(
        initialValue = 1f,
        targetValue = if (justBurst) 1.12f else 1f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "breathe"
    )
    Canvas(
        modifier
            .size(size)
            .graphicsLayer {
                // Burst scales both axes and stretch only the height; with the origin at the
                // bottom centre the base stays put while the tip rises and falls.
                scaleX = burst
                scaleY = stretch * burst
                transformOrigin = TransformOrigin(0.5f, 1f)
                alpha = if (active) 1f else 0.85f
            }
    ) {
        drawFlame(active, sway, inner, glow = glow)
    }
}

/**
 * The stretch parameter scales only the inner core; the outer body always fills the whole draw
 * area.
 */
fun DrawScope.drawFlame(hot: Boolean, sway: Float, stretch: Float, glow: Boolean) {
    // The glow disc is drawn first so that the flame paints over it.
    if (glow && hot) {
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(AppColors.flameHotMid.copy(alpha = 0.45f), AppColors.glowFade),
                center = Offset(size.width / 2f, size.height * 0.62f),
                radius = size.minDimension * 0.75f
            ),
            radius = size.minDimension * 0.75f,
            center = Offset(size.width / 2f, size.height * 0.62f)
        )
    }
    drawPath(flamePath(size, sway), Brush.verticalGradient(if (hot) hotColors else coolColors))
    // inner core, scaled and anchored to the bottom centre
    val coreW = size.width * 0.56f * stretch
    // The core box is centred horizontally and rests on the bottom edge: on a 100×100 area with
    // stretch 1 it is 56×62 with its corner at (22, 38).
    val coreH = size.height * 0.62f * stretch
    val ox = (size.width - coreW) / 2f
    val oy = size.height - coreH
    translate(left = ox, top = oy) {
        // The core leans against the outer sway at 80% of its amount, so the two shapes bend
        // opposite ways.
        drawPath(
            flamePath(Size(coreW, coreH), -sway * 0.8f),
            Brush.verticalGradient(if (hot) innerHotColors else innerCoolColors)
        )
    }
}

/**
 * Traces a closed outline in the given box, from the bottom centre up the left side to the tip on
 * the top edge, then down the right side to the start.
 */
fun flamePath(size: Size, sway: Float): Path {
    val w = size.width
    val h = size.height
    // The tip moves sideways by sway × width: 0.05 on a 100-wide box puts it at x = 57 instead of
    // 52, and the control points next to it move by half that.
    val sw = sway * w
    return Path().apply {
        moveTo(w * 0.5f, h)
        cubicTo(w * 0.06f, h, w * -0.02f, h * 0.58f, w * 0.28f, h * 0.33f)
        cubicTo(w * 0.40f, h * 0.22f, w * 0.44f + sw * 0.5f, h * 0.12f, w * 0.52f + sw, 0f)
        cubicTo(w * 0.64f + sw * 0.5f, h * 0.20f, w * 1.00f, h * 0.40f, w * 0.96f, h * 0.66f)
        cubicTo(w * 0.93f, h * 0.88f, w * 0.76f, h, w * 0.5f, h)
        close()
    }
}

@Composable
fun FreezeShield(filled: Boolean, size: Dp, modifier: Modifier = Modifier) {
    Canvas(modifier.size(size)) {
        // Teardrop-shaped outline
        val path = Path().apply {
            // These are qualified with the Canvas scope so that the width and height are the draw
            // area's, read inside the Path builder.
            val w = this@Canvas.size.width
            val h = this@Canvas.size.height
            moveTo(w * 0.5f, h * 0.04f)
            cubicTo(w * 0.82f, h * 0.30f, w * 0.96f, h * 0.55f, w * 0.96f, h * 0.70f)
            cubicTo(w * 0.96f, h * 0.88f, w * 0.78f, h * 0.97f, w * 0.5f, h * 0.97f)
            cubicTo(w * 0.22f, h * 0.97f, w * 0.04f, h * 0.88f, w * 0.04f, h * 0.70f)
            cubicTo(w * 0.04f, h * 0.55f, w * 0.18f, h * 0.30f, w * 0.5f, h * 0.04f)
            close()
        }
        // The translucent fill is drawn before the outline so the stroke stays fully visible along
        // the edge.
        if (filled) {
            drawPath(path, AppColors.coreCoolBase.copy(alpha = 0.28f))
        }
        drawPath(
            path, AppColors.coreCoolBase,
            style = Stroke(width = 1.6.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
        // The dot sits on the vertical centre line at 60% of the height.
        if (filled) {
            drawCircle(
                AppColors.coreCoolBase,
                radius = 1.4.dp.toPx(),
                center = Offset(this@Canvas.size.width / 2f, this@Canvas.size.height * 0.6f)
            )
        }
    }
}
