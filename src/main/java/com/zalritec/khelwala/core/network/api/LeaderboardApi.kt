/*
 * Declares a Retrofit suspending GET that fetches the leaderboard for a period, sending limit 50
 * unless given.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.LeaderboardResponseDto
import retrofit2.http.GET
import retrofit2.http.Query

interface LeaderboardApi {

    @GET("api/game/leaderboard")
    suspend fun getLeaderboard(
        @Query("period") period: String,
        @Query("limit") limit: Int = 50
    ): LeaderboardResponseDto
}
