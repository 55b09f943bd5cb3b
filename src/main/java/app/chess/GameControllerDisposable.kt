package app.chess

import androidx.compose.runtime.DisposableEffectResult
import games.voice.GameController

/** What [DisposableEffectFactory] hands back: the screen's sounds are released when it leaves. */
internal class GameControllerDisposable(private val gameController: GameController, private val kind: Int) :
    DisposableEffectResult {
    override fun dispose() {
        gameController.release()
    }
}
