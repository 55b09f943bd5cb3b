/*
 * Serializable kinds of game action: player moves, turn skips, connection events, forfeits.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class GameActionType {
    ROLL_DICE,
    MOVE_PIECE,
    SKIP_TURN,
    TIMEOUT,
    DISCONNECT,
    RECONNECT,
    FORFEIT,
}
