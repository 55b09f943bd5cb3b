/*
 * Declares Retrofit suspend endpoints for starting games against AI, by quick match, or through a
 * created or joined room. It also covers playing turns in a room by rolling dice, moving a piece
 * or skipping a turn, and it covers cancelling a queued match and reading game history. Creation
 * and join calls return their DTOs directly, while room, turn and history calls wrap results in
 * ApiResponse. Turn calls take the room id in the path, which ties each action to one room.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.AIGameResponseDto
import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.core.network.model.CreateAIGameRequest
import com.zalritec.khelwala.core.network.model.CreateRoomResponseDto
import com.zalritec.khelwala.core.network.model.GameHistoryDto
import com.zalritec.khelwala.core.network.model.GameRoomDto
import com.zalritec.khelwala.core.network.model.JoinRoomResponseDto
import com.zalritec.khelwala.core.network.model.QuickMatchResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GameApi {

    @POST("api/game/create-ai")
    suspend fun createAIGame(@Body request: CreateAIGameRequest): AIGameResponseDto

    @POST("api/game/quick-match")
    suspend fun joinQuickMatch(@Body request: QuickMatchRequest): QuickMatchResponseDto

    @POST("api/game/room/create")
    suspend fun createRoom(@Body request: CreateRoomRequest): CreateRoomResponseDto

    @POST("api/game/room/join")
    suspend fun joinRoom(@Body request: JoinRoomRequest): JoinRoomResponseDto

    @GET("api/game/room/{roomId}")
    suspend fun getRoomDetails(@Path("roomId") roomId: String): ApiResponse<GameRoomDto>

    /**
     * Uses the generic HTTP annotation to send a DELETE with no body to a fixed path, and no room
     * or match id is sent.
     */
    @HTTP(method = "DELETE", path = "api/game/queue/cancel")
    suspend fun cancelMatch(): ApiResponse<Unit>

    /**
     * If request is omitted, the body is built from RollDiceRequest's own defaults.
     */
    @POST("api/game/room/{roomId}/roll-dice")
    suspend fun rollDice(
        @Path("roomId") roomId: String,
        @Body request: RollDiceRequest = RollDiceRequest()
    ): ApiResponse<RollDiceResponseDto>

    @POST("api/game/room/{roomId}/move-piece")
    suspend fun movePiece(
        @Path("roomId") roomId: String,
        @Body request: MovePieceRequest
    ): ApiResponse<MovePieceResponseDto>

    @POST("api/game/room/{roomId}/skip-turn")
    suspend fun skipTurn(@Path("roomId") roomId: String): ApiResponse<SkipTurnResponseDto>

    @GET("api/games/history/{gameId}")
    suspend fun getGameDetails(@Path("gameId") gameId: String): ApiResponse<GameHistoryDto>

    /**
     * Retrofit drops a null query parameter, so the default call sends only page=1 and limit=20,
     * with no mode filter.
     */
    @GET("api/games/history")
    suspend fun getGameHistory(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("mode") mode: String? = null
    ): ApiResponse<List<GameHistoryDto>>
}
