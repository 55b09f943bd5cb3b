package com.zalritec.khelwala.domain.repository

/**
 * Result of polling a waiting matchmaking ticket. [matched] means the room is
 * ready: open the game with [roomId]. [gameType] is the game family for the
 * match, "ludo" by default.
 */
data class MatchPollResult(
    val matched: Boolean,
    val roomId: String?,
    val players: List<MatchPollPlayer>?,
    val gameType: String = "ludo",
)
