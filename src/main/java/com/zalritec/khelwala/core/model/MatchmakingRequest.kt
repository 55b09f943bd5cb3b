/*
 * Serializable request body that asks matchmaking for a single game mode.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MatchmakingRequest(
    val mode: GameMode,
)
