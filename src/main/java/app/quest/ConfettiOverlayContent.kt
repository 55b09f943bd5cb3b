/*
 * Composes a reward overlay: a full-size confetti canvas and, when xp is positive, a text bubble
 * that rises and fades. Both read the same progress animatable, so the body recomposes while that
 * animation runs. Progress drives the drift and fade, while alphaAnimatable supplies the bubble's
 * scale through GraphicsLayerLambda.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.Typography

internal class ConfettiOverlayContent(
    private val progress: Animatable<Float, AnimationVector1D>,
    private val config: ConfettiParams,
    private val particles: List<ConfettiPiece>,
    private val density: Density,
    private val originState: MutableState<Offset>,
    private val alphaAnimatable: Animatable<Float, AnimationVector1D>,
    private val textProvider: (Int) -> String
) {
    @Composable
 operator fun invoke(scope: androidx.compose.foundation.layout.BoxWithConstraintsScope) {
        // Reading the animatable's value here subscribes this composable to it, so each animation
        // frame recomposes with a new progress value.
        val progressValue = progress.value

        val origin = originState.value
        // The draw origin is the configured origin minus the stored one, e.g. config (300, 500)
        // minus state (100, 200) gives (200, 300).
        val offsetPos = config.origin - origin
        // No canvas is composed at all when there are no particles.
        if (particles.isNotEmpty()) {
            Canvas(
                modifier = Modifier.fillMaxSize(),
                onDraw = ConfettiDrawLambda(density, particles, progressValue, offsetPos)
            )
        }

        // XP label drifts up from the origin and fades out near the end
        val driftUp = with(density) { 72.dp.toPx() } * FastOutLinearInEasing.transform(progressValue)
        // Fades linearly over the last 35% of progress: 0.825 gives 1 - 0.175 / 0.35 = 0.5, and
        // 1.0 gives 0.
        val bubbleAlpha = if (progressValue > 0.65f) 1f - ((progressValue - 0.65f) / 0.35f) else 1f

        // The bubble exists only for a positive xp amount; zero or negative values show confetti
        // alone.
        if (config.xp > 0) {
            // Keyed on driftUp, which changes every frame, so a fresh offset lambda is built each
            // frame as the bubble rises.
            val offset = remember(offsetPos, driftUp) { ConfettiOffsetLambda(offsetPos, driftUp) }
            Box(
                modifier = Modifier
                    .offset { offset(this) }
                    .size(120.dp, 44.dp)
                    .graphicsLayer { GraphicsLayerLambda(0, bubbleAlpha, alphaAnimatable)(this) },
                contentAlignment = Alignment.Center
            ) {
                // The displayed string comes from textProvider, which receives the raw xp number.
                Text(
                    text = textProvider(config.xp),
                    color = AppColors.textColor,
                    style = Typography.textStyle.copy(
                        shadow = androidx.compose.ui.graphics.Shadow(
                            color = AppColors.shadowColor,
                            offset = androidx.compose.ui.geometry.Offset(0f, 3f),
                            blurRadius = 6f
                        )
                    ),
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}
