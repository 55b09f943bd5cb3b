/*
 * Serializable matchmaking search snapshot; queue position and wait default to null, players found
 * to zero.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Stable
import kotlinx.serialization.Serializable

@Stable @Serializable
data class MatchmakingStatus(
    val isSearching: Boolean,
    val queuePosition: Int? = null,
    val estimatedWait: Int? = null,
    val playersFound: Int = 0,
    val totalRequired: Int,
)
