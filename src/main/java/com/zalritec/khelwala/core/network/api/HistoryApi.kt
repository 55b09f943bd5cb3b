package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.core.network.model.GameHistoryDetailDto
import com.zalritec.khelwala.core.network.model.GameHistoryListDto
import com.zalritec.khelwala.core.network.model.UserStatisticsDto
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface HistoryApi {

    /**
     * Get paginated game history
     * GET /api/game/history on an absolute host rather than the base URL
     *
     * @param offset Pagination offset (default: 0)
     * @param limit Number of items per page (default: 20)
     * @param mode Game mode filter (optional)
     * @param result Result filter (optional)
     * @param startDate Start date filter (optional)
     * @param endDate End date filter (optional)
     */
    @GET("https://ws.game-host.example/api/game/history")
    suspend fun getGameHistory(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20,
        @Query("mode") mode: String? = null,
        @Query("result") result: String? = null,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null,
        @Query("refresh") refresh: Boolean = false
    ): GameHistoryListDto

    /**
     * Get detailed information about a specific match
     * GET /api/history/games/{matchId}
     */
    @GET("api/history/games/{matchId}")
    suspend fun getMatchDetails(
        @Path("matchId") matchId: String
    ): ApiResponse<GameHistoryDetailDto>

    /**
     * Get user statistics
     * GET /api/history/stats
     */
    @GET("api/history/stats")
    suspend fun getUserStats(): ApiResponse<UserStatisticsDto>
}
