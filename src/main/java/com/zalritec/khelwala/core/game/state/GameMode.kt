/*
 * Pairs each game mode with the number of players it seats.
 */
package com.zalritec.khelwala.core.game.state

/** Game mode */
enum class GameMode(val playerCount: Int) {
    TWO_PLAYER(2),
    FOUR_PLAYER(4)
}
