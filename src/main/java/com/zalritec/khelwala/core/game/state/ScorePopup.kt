package com.zalritec.khelwala.core.game.state

/**
 * Score popup for animations
 */
data class ScorePopup(
    val x: Float,
    val y: Float,
    val points: Int,
    val playerId: String,
    val progress: Float = 0f
)
