/*
 * A running popup whose progress is elapsed over duration, clamped to 0..1; for example, 1.5 of 3
 * gives 0.5.
 */
package app.effects2

import com.zalritec.khelwala.core.game.state.PopupType

data class ActivePopup(
    val type: PopupType,
    val message: String,
    val duration: Float,
    val data: Map<String, Any>,
    var elapsed: Float = 0f
) {
    val progress: Float get() = (elapsed / duration).coerceIn(0f, 1f)
}
