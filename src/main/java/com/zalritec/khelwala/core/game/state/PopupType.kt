package com.zalritec.khelwala.core.game.state

/**
 * Popup types for different game events
 */
enum class PopupType {
    /**
     * One constant per game event shown through PopupState.type.
     */
    EXTRA_MOVE,
    TRIPLE_SIX,
    NO_VALID_MOVES,
    TURN_SKIPPED,
    HOME_CELEBRATION,
    PLAYER_ELIMINATED,
    COUNTDOWN,
    GAME_CANCELLED,
    GAME_TIE
}
