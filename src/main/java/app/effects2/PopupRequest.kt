package app.effects2

import com.zalritec.khelwala.core.game.state.PopupType

/**
 * Same fields as ActivePopup except elapsed, which starts at zero there.
 */
data class PopupRequest(
    val type: PopupType,
    val message: String,
    val duration: Float,
    val data: Map<String, Any>
) {
    /** When a timed highlight started, on the effects clock. */
    var startTime = 0f
}
