package com.zalritec.khelwala.domain.repository

/** Details of one game from the match history. */
data class GameHistoryDetail(
    val id: String, val mode: String, val status: String,
    val winnerName: String?,
    val players: List<MatchPlayer>,
    val totalTurns: Int, val totalCaptures: Int, val duration: Int,
    val startedAt: String?, val endedAt: String?,
)
