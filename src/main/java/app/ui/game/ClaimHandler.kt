package app.ui.game

import androidx.compose.ui.geometry.Offset

/** A claim button's callback: [origin] is where the press was (root coordinates), for the reward burst. */
fun interface ClaimHandler {
    fun claim(origin: Offset)
}
