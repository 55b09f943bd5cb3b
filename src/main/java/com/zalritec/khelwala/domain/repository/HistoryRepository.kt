package com.zalritec.khelwala.domain.repository

import app.bot.A_2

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
    ): A_2

    /** Get detailed match info. */
    suspend fun getMatchDetails(matchId: String): A_2

    /** Get user stats. */
    suspend fun getUserStats(): A_2
}
