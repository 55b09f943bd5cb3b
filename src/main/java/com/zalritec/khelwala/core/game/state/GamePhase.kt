/*
 * Lists the phases of a game's lifecycle, declared from waiting to finished.
 */
package com.zalritec.khelwala.core.game.state

/** Game phase lifecycle */
enum class GamePhase {
    WAITING,
    COUNTDOWN,
    PLAYING,
    PAUSED,
    FINISHED,
}
