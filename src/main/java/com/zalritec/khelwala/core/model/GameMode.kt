/*
 * Serializable game modes, each fixing its player count: two or four.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class GameMode(val playerCount: Int) {
    TWO_PLAYER(2),
    FOUR_PLAYER(4)
}
