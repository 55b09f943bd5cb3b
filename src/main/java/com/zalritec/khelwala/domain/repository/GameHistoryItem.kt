package com.zalritec.khelwala.domain.repository

/**
 * Generic game history item.
 */
data class GameHistoryItem(
    val id: String,
    val mode: String,
    val result: String,
    val placement: Int,
    val opponentName: String?,
    val opponentAvatar: String?,
    val players: List<HistoryPlayerInfo> = emptyList(),
    val duration: Int,
    val endedAt: String?,
    val startedAt: String? = null,
    val gameType: String? = null,
    val xpEarned: Int = 0,
    val score: Int = 0
)
