/*
 * Serializable, Compose-immutable record of one player's dice value, with a doubles flag
 * defaulting to false and a timestamp.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable
@Serializable
data class DiceRoll(
    val playerId: String,
    val value: Int,
    val isDouble: Boolean = false,
    val timestamp: Long
)
