/*
 * Runs tap detection on the board's pointer input, converting each tap to a board index through
 * BoardInteractionLambda before calling onSquareTap.
 */
package app.chess

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectBoardTaps(
    onSquareTap: ClickHandler,
    enabled: Boolean
) {
    detectTapGestures(onTap = BoardInteractionLambda(this, onSquareTap, enabled) as (Offset) -> Unit)
}
