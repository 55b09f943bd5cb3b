/*
 * Holds a serializable, Compose-stable player record and derives a display label and a win ratio
 * from its stored fields.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable  // ← Tells Compose these properties never change
@Serializable
data class User(
    val id: String,
    val phone: String,
    val name: String,
    val avatar: String? = null,
    val email: String? = null,
    val isVerified: Boolean = false,
    val isOnline: Boolean = false,
    val lastSeen: Long? = null,
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val rank: Int? = null,
    val createdAt: Long = 0,
    val updatedAt: Long = 0
) {
    /**
     * A blank or whitespace-only name falls back to the phone's last four characters; for example,
     * phone "9876543210" gives "Player 3210".
     */
    val displayName: String
        get() = name.takeIf { it.isNotBlank() }
            ?: "Player ${phone.takeLast(4)}"

    /**
     * Zero games gives 0f instead of dividing by zero; 3 wins from 4 games gives 0.75.
     */
    val winRate: Float
        get() = if (gamesPlayed > 0) gamesWon.toFloat() / gamesPlayed else 0f
}
