package com.zalritec.khelwala.core.game.state

/** Movement animation state for a pawn */
data class AnimatingPawn(
    val pawnId: Int,
    val fromX: Float,
    val fromY: Float,
    val toX: Float,
    val toY: Float,
    val progress: Float = 0f,
    val path: List<Pair<Float, Float>> = emptyList(), // waypoints
)
