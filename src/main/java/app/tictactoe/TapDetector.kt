package app.tictactoe

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/** Detects taps on the board and forwards them to [onTap]. */
internal class TapDetector(private val game: TttState, private val onTap: () -> Unit) {
  suspend fun run(pointerScope: androidx.compose.ui.input.pointer.PointerInputScope) {
    // onTap fires only when cellAt returns null for the tap position; all other taps are ignored.
    pointerScope.detectTapGestures(onTap = { if (game.cellAt(it) == null) onTap() })
  }
}
