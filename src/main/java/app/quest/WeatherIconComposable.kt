/*
 * Sizes a canvas to sizeDp, marks it as an image with label as its description, and animates it
 * from one infinite transition. That transition drives a linear phase from 0 to 1 every 3600 ms
 * and a blink value from WeatherAnimationKeyframes on the same 3600 ms length, so the blink falls
 * at the same phase in every cycle. Each draw passes both values to a fresh WeatherIconCanvas.
 */
package app.quest

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

@Composable
fun WeatherIcon(
  condition: WeatherCondition,
  sizeDp: Dp,
  modifier: Modifier = Modifier,
  animated: Boolean = true,
  label: String = "Weekly mood weather",
) {
  val transition = rememberInfiniteTransition(label = "weather")
  val phase by transition.animateFloat(
    initialValue = 0f,
    targetValue = 1f,
    animationSpec = infiniteRepeatable(tween(durationMillis = 3600, easing = LinearEasing)),
    label = "weatherPhase",
  )
  // Eye openness: stays open and blinks shortly once per cycle
  val intensity by transition.animateFloat(
    initialValue = 1f,
    targetValue = 1f,
    animationSpec = infiniteRepeatable(keyframes(WeatherAnimationKeyframes)),
    label = "weatherBlink",
  )
  Canvas(
    modifier = modifier.size(sizeDp).semantics { contentDescription = label; role = Role.Image },
  ) {
    // Only phase is frozen when animated is false; intensity is passed through unchanged.
    val phaseValue = if (animated) phase else 0.18f
    WeatherIconCanvas(condition, phaseValue, intensity)(this)
  }
}
