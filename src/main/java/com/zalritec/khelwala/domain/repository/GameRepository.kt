/*
 * Declares the game-side data contract: one-shot suspend calls for history, rooms, matchmaking and
 * AI games each return a Result, while current room, matchmaking and AI-game state are exposed as
 * Flow streams.
 */
package com.zalritec.khelwala.domain.repository

import kotlinx.coroutines.flow.Flow
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.core.model.GameHistory
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameRoom
import com.zalritec.khelwala.core.model.Player
import app.bot.Result

/**
 * Game repository interface.
 */
interface GameRepository {
    /**
     * Paging here is page-numbered from 1, unlike the offset-based HistoryRepository.
     */
    suspend fun getGameHistory(
        page: Int = 1,
        limit: Int = 20,
        mode: GameMode? = null
    ): Result<List<GameHistory>>

    suspend fun getGameDetails(gameId: String): Result<GameHistory>

    suspend fun createRoom(mode: GameMode, gameDurationMinutes: Int? = null, gameType: String = "ludo"): Result<GameRoom>
    suspend fun joinRoomByCode(roomCode: String): Result<GameRoom>
    suspend fun getRoomDetails(roomId: String): Result<GameRoom>

    /** The room's players in seat order; [roomId] may be the room's code. */
    suspend fun getRoomPlayers(roomId: String): Result<List<Player>>
    suspend fun leaveRoom(roomId: String): Result<Unit>
    /**
     * observeRoom follows one given room, while getCurrentRoom's stream may emit null.
     */
    fun observeRoom(roomId: String): Flow<GameRoom>
    fun getCurrentRoom(): Flow<GameRoom?>

    suspend fun joinQueue(mode: GameMode, gameType: String = "ludo"): Result<Unit>
    suspend fun pollMatchStatus(mode: GameMode, gameType: String = "ludo"): Result<MatchPollResult>
    suspend fun cancelMatch(): Result<Unit>
    /**
     * Status values are typed Any?, so consumers must check the runtime type before use.
     */
    fun getMatchmakingStatus(): Flow<Any?>

    suspend fun createAIGame(): Result<AIGameResult>
    fun getCurrentAIGame(): Flow<AIGameResult?>
}
