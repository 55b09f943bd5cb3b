package com.zalritec.khelwala.domain.repository

import app.bot.Result

/**
 * History repository interface.
 */
interface HistoryRepository {
    /**
     * Get paginated game history.
     */
    suspend fun getGameHistory(
        offset: Int = 0,
        limit: Int = 20,
        mode: String? = null,
        result: String? = null,
        refresh: Boolean = false
    ): Result<GameHistoryResult>

    /** Get detailed match info. */
    suspend fun getMatchDetails(matchId: String): Result<GameHistoryDetail>

    /** Get user stats. */
    suspend fun getUserStats(): Result<UserStatistics>
}
