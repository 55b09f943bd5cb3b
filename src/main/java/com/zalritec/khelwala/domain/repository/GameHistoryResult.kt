package com.zalritec.khelwala.domain.repository

/**
 * Game history result with pagination.
 */
data class GameHistoryResult(
    val games: List<GameHistoryItem>,
    val total: Int,
    val hasMore: Boolean,
    val offset: Int = 0
)
