/*
 * Fetches a leaderboard for a period from LeaderboardApi, converts it to the domain model, and
 * derives the user's own rank from an all-time request.
 */
package app.data

import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import app.util2.toLeaderboard
import com.zalritec.khelwala.core.model.Leaderboard
import com.zalritec.khelwala.core.model.LeaderboardPeriod
import com.zalritec.khelwala.core.network.api.LeaderboardApi
import com.zalritec.khelwala.domain.repository.LeaderboardRepository
import kotlinx.coroutines.CancellationException

/**
 * Implementation of LeaderboardRepository using backend API.
 */
class LeaderboardRepositoryImpl(
    private val api: LeaderboardApi
) : LeaderboardRepository {
    
    override suspend fun getLeaderboard(
        period: LeaderboardPeriod,
        limit: Int
    ): Result<Leaderboard> {
        return try {
            val response = api.getLeaderboard(period.apiValue, limit)
            val leaderboard = response.data
            // A false success flag or a null payload both fail with the server message, or a
            // default when it has none.
            if (!response.success || leaderboard == null) {
                throw Exception(response.message ?: "Leaderboard unavailable")
            }
            SuccessResult(leaderboard.toLeaderboard(period))
        } catch (e: Throwable) {
            // Catching Throwable also catches cancellation, so it is rethrown here before error
            // mapping.
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Returns null on any ErrorResult or when the result has no me entry.
     */
    override suspend fun getMyRank(): Int? =
        (getLeaderboard(LeaderboardPeriod.ALL_TIME, 1) as? SuccessResult)?.data?.me?.rank
}
