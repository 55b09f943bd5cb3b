package com.zalritec.khelwala.core.game.state

/**
 * Popup state for UI display
 */
data class PopupState(
    val type: PopupType,
    val message: String = "",
    val duration: Float = 2f,
    val progress: Float = 0f,
    val data: Map<String, Any> = emptyMap()
)
