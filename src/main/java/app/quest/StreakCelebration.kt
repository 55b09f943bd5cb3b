/*
 * Shows a full-screen streak celebration made of a dimmed backdrop, twelve light rays, a springing
 * flame, two texts, a button and a confetti layer. Remembered Animatables for scale and alpha are
 * driven once by CelebrationAnimation; the rays, flame and texts read them inside graphicsLayer
 * blocks. The root Box writes its measured size into celebrationSize, which both keys the confetti
 * rebuild and sets the ray radius. A tap on the backdrop or on the button calls the same onClick.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.animation.core.rememberInfiniteTransition
import app.ui.game.ChunkyButton
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun StreakCelebration(
    active: Boolean,
    onClick: () -> Unit,
    streakDays: Int,
) {
    // Starting at 1.0 when active leaves the spring nothing to do; otherwise scale grows from 0.2
    // to 1. remember keeps this first value even if active changes later.
    val scale = remember { Animatable(if (active) 1.0f else 0.2f) }
    // When active, alpha is already 1, so the fade does not change it.
    val alpha = remember { Animatable(if (active) 1f else 0f) }
    val particles = remember { mutableStateOf<ConfettiParams?>(null) }
    val celebrationSize = remember { mutableStateOf(Size.Zero) }

    // trigger overlay animation
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once per entry into composition and uses the value of active
        // captured then. The launched spring is a child of this effect's scope, so it is cancelled
        // with the effect.
        CelebrationAnimation(scale, active, alpha)
    }

    // rebuild particles when size changes
    val sizeState = celebrationSize.value
    // Reading celebrationSize.value during composition makes a size change recompose this
    // function. The effect first runs with Size.Zero, then again once onGloballyPositioned reports
    // the real size.
    LaunchedEffect(sizeState) {
        rebuildConfetti(active, celebrationSize, particles)
    }

    // rays only spin when not active
    val rayAngle = if (active) {
        0f
    } else {
        // One full turn every 14 000 ms is about 25.7 degrees per second.
        val infinite = rememberInfiniteTransition("rays")
        infinite.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(14_000, easing = LinearEasing)),
            label = "raysA",
        ).value
    }

    // layout
    Box(
        modifier = Modifier.fillMaxSize().onGloballyPositioned { lc -> celebrationSize.value = lc.size.toSize() }.background(AppColors.backdrop.copy(alpha = 0.88f * alpha.value)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(modifier = Modifier.padding(Spacing.large), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(contentAlignment = Alignment.Center) {
                // The rotation and fade are applied to the drawn layer through graphicsLayer.
                Canvas(modifier = Modifier.size(260.dp).graphicsLayer { rotationZ = rayAngle; this.alpha = alpha.value }) {
                        val c = center
                        // The radius comes from the overlay's measured size, not from the 260 dp
                        // canvas. Before the first layout that size is zero, so r is 0 and every
                        // ray collapses to the centre point.
                        val r = celebrationSize.value.minDimension / 2f
                        val rays = 12
                        for (i in 0 until rays) {
                            // The rays are spaced 360 / 12 = 30 degrees apart, and each wedge is
                            // 11 degrees wide. For example, ray 1 spans 30 to 41 degrees, measured
                            // from the positive x axis and turning clockwise because the canvas y
                            // axis points down.
                            val start = Math.toRadians((i * (360.0 / rays)))
                            val end = Math.toRadians((i * (360.0 / rays)) + 11.0)
                            val path = Path().apply {
                                moveTo(c.x, c.y)
                                lineTo(c.x + (cos(start) * r).toFloat(), c.y + (sin(start) * r).toFloat())
                                lineTo(c.x + (cos(end) * r).toFloat(), c.y + (sin(end) * r).toFloat())
                                close()
                            }
                            drawPath(
                                path = path,
                                brush = Brush.radialGradient(listOf(AppColors.accent.copy(alpha = 0.35f), AppColors.accentEdge), center = c, radius = r),
                            )
                        }
                    }

                // Scaling through graphicsLayer keeps the flame's layout size at 150 dp while its
                // drawn size springs.
                StreakFlame(150.dp, true, Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value }, !active, glow = true)
            }
            // streakDays is formatted into the hero string, and the text scales and fades together
            // with the flame.
            Text(text = stringResource(R.string.home_challenge_streak_celebration_hero, streakDays), style = Typography.display, color = AppColors.accent, textAlign = TextAlign.Center, modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value; this.alpha = alpha.value })
            Spacer(Modifier.height(Spacing.small))
            Text(text = stringResource(R.string.home_challenge_streak_celebration_subtitle), style = Typography.body, color = AppColors.subtleText, textAlign = TextAlign.Center, modifier = Modifier.graphicsLayer { this.alpha = alpha.value })
            Spacer(Modifier.height(Spacing.large))
            ChunkyButton(text = stringResource(R.string.home_challenge_streak_celebration_continue), onClick = onClick, modifier = Modifier.width(220.dp), style = ButtonStyle.Play)
        }

        // confetti overlay
        app.quest.confettiOverlay(burst = particles.value, reduceMotion = active, modifier = Modifier.fillMaxSize(), onFinished = {})
    }
}
