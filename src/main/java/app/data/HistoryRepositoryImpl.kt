/*
 * Fetches game history, match details and user statistics from HistoryApi and maps the response
 * DTOs into domain models wrapped in Result. Each method follows the same path: call the API,
 * throw on an unsuccessful or empty response, map fields with defaults for some nulls, and let one
 * catch turn any failure into ErrorResult while cancellation is rethrown. The history call also
 * logs its parameters, a response summary and every game at debug level. The class holds no state
 * beyond the API reference, so calls are independent and may run in any order.
 */
package app.data

import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import com.zalritec.khelwala.core.network.api.HistoryApi
import com.zalritec.khelwala.domain.repository.GameHistoryDetail
import com.zalritec.khelwala.domain.repository.GameHistoryItem
import com.zalritec.khelwala.domain.repository.GameHistoryResult
import com.zalritec.khelwala.domain.repository.HistoryPlayerInfo
import com.zalritec.khelwala.domain.repository.HistoryRepository
import com.zalritec.khelwala.domain.repository.MatchPlayer
import com.zalritec.khelwala.domain.repository.UserStatistics
import kotlin.coroutines.cancellation.CancellationException
import logging.Logger

/**
 * Implementation of HistoryRepository using backend API.
 */
class HistoryRepositoryImpl(
    private val api: HistoryApi
) : HistoryRepository {
    
    /**
     * Returns one page of history: the parameters go to the API unchanged, and offset is also
     * copied into the result so callers can tell which page it is.
     */
    override suspend fun getGameHistory(
        offset: Int,
        limit: Int,
        mode: String?,
        result: String?,
        refresh: Boolean
    ): Result<GameHistoryResult> {
        return try {
            // DEBUG: Log request parameters
            Logger.debug("=== FETCHING GAME HISTORY ===")
            Logger.debug("Params: offset=$offset, limit=$limit, mode=$mode, result=$result, refresh=$refresh")
            Logger.debug("Calling endpoint: api/game/history (MATCHING CAPACITOR)")
            
            // MATCHING CAPACITOR: Call /game/history with refresh parameter
            val response = try {
                api.getGameHistory(
                    offset = offset,
                    limit = limit,
                    mode = mode,
                    result = result,
                    refresh = refresh
                )
            } catch (e: Exception) {
                // Logged with its own marker and rethrown, so the outer catch still maps it to
                // ErrorResult; this catch also sees cancellation before the outer handler rethrows
                // it.
                Logger.error(e, "=== HISTORY API ERROR ===")
                throw e
            }
            
            // DEBUG: Log response details
            Logger.debug("=== HISTORY RESPONSE ===")
            Logger.debug("Games count: ${response.games.size}")
            Logger.debug("Total: ${response.total}")
            Logger.debug("HasMore: ${response.hasMore}")
            // Logs one line per game, so a page of ten games adds ten debug lines.
            response.games.forEachIndexed { index, game ->
                Logger.debug("Game[$index]: id=${game.id}, mode=${game.mode}, result=${game.result}, opponent=${game.opponent?.displayName}, players=${game.players?.size}")
            }
            
            // Null placement, score and xpEarned become 0 and a missing player list becomes empty,
            // so consumers get non-null values for these fields.
            SuccessResult(GameHistoryResult(
                games = response.games.map { dto ->
                    val displayPlayer = dto.opponent ?: dto.players?.firstOrNull()
                    // The opponent shown falls back to the first listed player; with neither, name
                    // and avatar stay null. endedAt takes the first non-blank of endedAt,
                    // finishedAt and createdAt, else null.
                    GameHistoryItem(
                        id = dto.id,
                        mode = dto.mode,
                        result = dto.result,
                        placement = dto.placement,
                        opponentName = displayPlayer?.displayName,
                        opponentAvatar = displayPlayer?.avatar,
                        players = dto.players?.map { p ->
                            HistoryPlayerInfo(
                                userId = p.userId,
                                displayName = p.displayName,
                                avatar = p.avatar,
                                placement = p.placement ?: 0,
                                score = p.score ?: 0
                            )
                        } ?: emptyList(),
                        duration = dto.duration,
                        endedAt = listOf(dto.endedAt, dto.finishedAt, dto.createdAt).firstOrNull { !it.isNullOrBlank() },
                        startedAt = dto.startedAt,
                        gameType = dto.gameType,
                        xpEarned = dto.xpEarned ?: 0,
                        score = dto.score ?: 0
                    )
                },
                total = response.total,
                hasMore = response.hasMore,
                offset = offset
            ))
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stops instead of returning ErrorResult.
            throw e
        } catch (e: Throwable) {
            // Any other failure, including the API exception rethrown above, becomes an
            // ErrorResult carrying its message.
            ErrorResult(e.message, e)
        }
    }
    
    /**
     * Loads one match; a false success flag and a null data field are both thrown and end up as
     * ErrorResult with those messages.
     */
    override suspend fun getMatchDetails(matchId: String): Result<GameHistoryDetail> {
        return try {
            Logger.debug("Fetching match details: $matchId")
            
            val response = api.getMatchDetails(matchId)
            
            // Checked before data, so an unsuccessful response reports its own message even when
            // data is present.
            if (!response.success) {
                throw Exception(response.message ?: "Failed to get match details")
            }
            
            // Example: success true with null data yields ErrorResult with the message "No match
            // data".
            val dto = response.data ?: throw Exception("No match data")
            
            // Missing stats give 0 turns, captures and duration; winnerName is null when the match
            // has no winner.
            SuccessResult(GameHistoryDetail(
                id = dto.id,
                mode = dto.mode,
                status = dto.status,
                winnerName = dto.winner?.displayName,
                players = dto.players.map { player ->
                    MatchPlayer(
                        userId = player.userId,
                        displayName = player.displayName,
                        color = player.color,
                        placement = player.placement,
                        score = player.score,
                        pawnsFinished = player.pawnsFinished
                    )
                },
                totalTurns = dto.stats?.totalTurns ?: 0,
                totalCaptures = dto.stats?.totalCaptures ?: 0,
                duration = dto.stats?.duration ?: 0,
                startedAt = dto.startedAt,
                endedAt = dto.endedAt
            ))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ErrorResult(e.message, e)
        }
    }
    
    /**
     * Loads the current user's aggregate statistics with the same success-then-data checks as
     * getMatchDetails; the fields are copied one to one with no defaults.
     */
    override suspend fun getUserStats(): Result<UserStatistics> {
        return try {
            Logger.debug("Fetching user statistics")
            
            val response = api.getUserStats()
            
            if (!response.success) {
                throw Exception(response.message ?: "Failed to get user statistics")
            }
            
            val stats = response.data ?: throw Exception("No statistics data")
            
            SuccessResult(UserStatistics(
                gamesPlayed = stats.gamesPlayed,
                gamesWon = stats.gamesWon,
                gamesLost = stats.gamesLost,
                winRate = stats.winRate,
                totalScore = stats.totalScore,
                currentStreak = stats.currentStreak,
                bestStreak = stats.bestStreak,
                averageGameDuration = stats.averageGameDuration,
                favoriteMode = stats.favoriteMode
            ))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ErrorResult(e.message, e)
        }
    }
}
