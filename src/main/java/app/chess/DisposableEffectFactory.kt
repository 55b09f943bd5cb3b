/*
 * Supplies a DisposableEffect body that returns a GameControllerDisposable for the captured
 * controller. Kind 0 or 1 is passed through unchanged, and any other kind becomes 2; for example,
 * kind 5 gives 2.
 */
package app.chess

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import games.voice.GameController

internal class DisposableEffectFactory(
    private val gameController: GameController,
    private val kind: Int
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return when (kind) {
            0 -> GameControllerDisposable(gameController, 0)
            1 -> GameControllerDisposable(gameController, 1)
            else -> GameControllerDisposable(gameController, 2)
        }
    }
}
