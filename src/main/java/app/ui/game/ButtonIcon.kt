package app.ui.game

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate

/** The die glyph of a play button, turned by [rotation] degrees. */
@Composable
fun buttonIcon(rotation: Float) {
    Box(Modifier.rotate(rotation)) { PlayDieIcon() }
}
