/*
 * Serializable participant record holding seat position, score, connection and ready flags, and an
 * optional result.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

/**
 * Marking it immutable lets Compose treat instances as stable.
 */
@Immutable
@Serializable
data class Player(
    val id: String,
    val name: String,
    val avatar: String? = null,
    val position: Int,
    val score: Int = 0,
    val isConnected: Boolean = true,
    val isReady: Boolean = false,
    val result: GameResult? = null
)
