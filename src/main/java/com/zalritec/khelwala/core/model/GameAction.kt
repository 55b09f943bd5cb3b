/*
 * Serializable player action whose free-form details travel as string pairs, with the timestamp
 * defaulting to construction time.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GameAction(
    val type: GameActionType,
    val playerId: String,
    val data: Map<String, String> = emptyMap(),
    val timestamp: Long = System.currentTimeMillis(),
)
