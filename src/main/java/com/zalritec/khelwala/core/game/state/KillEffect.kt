/*
 * Records one capture: board coordinates, the captured pawn's id, the capturing player's id, and a
 * progress value starting at 0.
 */
package com.zalritec.khelwala.core.game.state

data class KillEffect(
    val x: Float,
    val y: Float,
    val killedPawnId: Int,
    val killerPlayerId: String,
    val progress: Float = 0f
)
