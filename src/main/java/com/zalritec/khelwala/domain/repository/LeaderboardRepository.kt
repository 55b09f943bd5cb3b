package com.zalritec.khelwala.domain.repository

import com.zalritec.khelwala.core.model.Leaderboard
import com.zalritec.khelwala.core.model.LeaderboardPeriod
import app.bot.Result

/**
 * Leaderboard repository interface.
 */
interface LeaderboardRepository {
    /**
     * limit defaults to 50, unlike the history methods' default of 20.
     */
    suspend fun getLeaderboard(period: LeaderboardPeriod, limit: Int = 50): Result<Leaderboard>

    /** My all-time rank, or null when there is none (no games yet, or the leaderboard can't be had). */
    suspend fun getMyRank(): Int?
}
