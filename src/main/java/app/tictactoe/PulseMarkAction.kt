/*
 * Resets the win-line animatable to 0 when there is no win line; otherwise waits 250 ms, then
 * jumps to 1 on a win or animates over 450 ms.
 */
package app.tictactoe

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal class PulseMarkAction(
    private val game: TttState,
    private val animatable: Animatable<Float, *>,
    private val won: Boolean,
) {
  suspend fun run() {
    if (game.winLine.isEmpty()) {
      animatable.snapTo(0f)
      return
    }
    delay(250)
    if (won) animatable.snapTo(1f) else animatable.animateTo(1f, tween(450))
  }
}
