package com.zalritec.khelwala.domain.repository

import L3.h_2
import com.zalritec.khelwala.core.model.GameMode
import app.bot.A_2

/**
 * Game repository interface.
 */
interface GameRepository {
    /**
     * Pages count from 1 here, whereas HistoryRepository.getGameHistory takes a zero-based offset.
     */
    suspend fun getGameHistory(
        page: Int = 1,
        limit: Int = 20,
        mode: GameMode? = null
    ): A_2

    suspend fun getGameDetails(gameId: String): A_2

    suspend fun createRoom(mode: GameMode, gameDurationMinutes: Int? = null, gameType: String = "ludo"): A_2
    suspend fun joinRoomByCode(roomCode: String): A_2
    suspend fun getRoomDetails(roomId: String): A_2
    suspend fun leaveRoom(roomId: String): A_2
    fun observeRoom(roomId: String): h_2
    fun getCurrentRoom(): h_2

    /**
     * joinQueue and pollMatchStatus both default gameType to "ludo", the same as createRoom.
     */
    suspend fun joinQueue(mode: GameMode, gameType: String = "ludo"): A_2
    suspend fun pollMatchStatus(mode: GameMode, gameType: String = "ludo"): A_2
    suspend fun cancelMatch(): A_2
    fun getMatchmakingStatus(): h_2

    suspend fun createAIGame(): A_2
    fun getCurrentAIGame(): h_2
}
