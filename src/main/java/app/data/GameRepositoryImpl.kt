/*
 * Wraps a GameApi so that each call returns a Result. Each suspend method yields SuccessResult
 * when it succeeds and ErrorResult for any thrown failure, except coroutine cancellation, which is
 * rethrown. Three MutableStateFlows hold state shared between calls. createRoom and joinRoomByCode
 * set the current room, createAIGame sets the AI game, and leaveRoom clears both. Callers read
 * these through read-only flows. For the create and join calls, HTTP errors go through
 * extractErrorMessage, so the failure text is the server's own message. Matchmaking is joinQueue
 * followed by repeated pollMatchStatus calls until one of them reports a room id.
 */
package app.data

import app.bot.ErrorResult
import app.bot.Loading
import app.bot.Result
import app.bot.SuccessResult
import app.mapper.GameMapper
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.core.model.AIPlayer
import com.zalritec.khelwala.core.model.Player
import com.zalritec.khelwala.core.model.AIRoom
import com.zalritec.khelwala.core.model.AISettings
import com.zalritec.khelwala.core.model.GameHistory
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameRoom
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.core.network.api.CreateRoomRequest
import com.zalritec.khelwala.core.network.api.GameApi
import com.zalritec.khelwala.core.network.api.JoinRoomRequest
import com.zalritec.khelwala.core.network.api.QuickMatchRequest
import com.zalritec.khelwala.core.network.model.CreateAIGameRequest
import com.zalritec.khelwala.domain.repository.GameRepository
import com.zalritec.khelwala.domain.repository.MatchPollPlayer
import com.zalritec.khelwala.domain.repository.MatchPollResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import org.json.JSONObject
import retrofit2.HttpException
import logging.Logger

/**
 * Singleton scope gives every injecting caller the same instance, so the state flows below are one
 * shared state rather than one per screen.
 */
@Singleton
class GameRepositoryImpl @Inject constructor(
    private val api: GameApi
) : GameRepository {

    /**
     * Reads the HTTP error body, parses it as JSON, and takes the "message" field, then the
     * "error" field, then the default. For example, a body of {"error":"Room full"} yields "Room
     * full". A missing body returns the default. A body that is not JSON throws inside the try, is
     * logged, and also returns the default.
     */
    private fun extractErrorMessage(e: HttpException, defaultMessage: String): String {
        return try {
            // The response body stream can be consumed only once, so the text is read a single
            // time here and kept.
            val errorBody = e.response()?.errorBody()?.string()
            if (errorBody != null) {
                val json = JSONObject(errorBody)
                json.optString("message", null)
                    ?: json.optString("error", null)
                    ?: defaultMessage
            } else {
                defaultMessage
            }
        } catch (ex: Exception) {
            Logger.warn(ex, "Failed to parse HTTP error body")
            defaultMessage
        }
    }

    /**
     * Exposed only as a read-only StateFlow. Within this class it is written only by cancelMatch,
     * which resets it to null.
     */
    private val _matchmakingStatus: MutableStateFlow<Any?> = MutableStateFlow(null)
    override fun getMatchmakingStatus(): Flow<Any?> = _matchmakingStatus.asStateFlow()

    /**
     * Set by createRoom and joinRoomByCode and cleared by leaveRoom. observeRoom reads from it.
     */
    private val _currentRoom: MutableStateFlow<GameRoom?> = MutableStateFlow(null)
    override fun getCurrentRoom(): Flow<GameRoom?> = _currentRoom.asStateFlow()

    /**
     * Set by createAIGame after a successful response and cleared by leaveRoom.
     */
    private val _currentAIGame: MutableStateFlow<AIGameResult?> = MutableStateFlow(null)
    override fun getCurrentAIGame(): Flow<AIGameResult?> = _currentAIGame.asStateFlow()

    /**
     * The status is cleared only after the API call returns. If the call throws, the old status
     * stays and an ErrorResult is returned.
     */
    override suspend fun cancelMatch(): Result<Unit> {
        return try {
            api.cancelMatch()
            _matchmakingStatus.value = null
            SuccessResult(Unit)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops. Turning it into an ErrorResult
            // would let a cancelled caller go on as if a normal failure had happened.
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Sends a default request, copies the returned room into domain AIRoom and AIPlayer objects,
     * fills in any missing AI settings, and publishes the result to _currentAIGame before
     * returning it.
     */
    override suspend fun createAIGame(): Result<AIGameResult> {
        return try {
            Logger.debug("Creating AI game")

            // Make the API call and handle HTTP errors
            val response = try {
                api.createAIGame(CreateAIGameRequest())
            } catch (e: HttpException) {
                // Rethrowing with the server's message lets the outer catch put that text into the
                // ErrorResult instead of the generic HTTP description.
                val errorMessage = extractErrorMessage(e, "Failed to create AI game")
                throw Exception(errorMessage)
            }

            Logger.debug("AI game response: success=${response.success}, roomId=${response.roomId}")

            if (response.success) {
                Logger.debug("AI game created: roomId=${response.roomId}, players=${response.room.players.size}")
                // When the server omits gameId, the room id is used for both. For example, gameId
                // null and roomId "r1" give gameId "r1" and roomId "r1".
                val gameId = response.gameId ?: response.roomId
                val roomId = response.roomId
                // playerIndex comes from each player's position in the response list, so the first
                // listed player gets 0 and the third gets 2. It is not read from the server.
                val room = AIRoom(
                    roomId = response.room.roomId,
                    mode = response.room.mode,
                    status = response.room.status,
                    aiDifficulty = response.room.aiDifficulty,
                    aiThinkingDelay = response.room.aiThinkingDelay,
                    players = response.room.players.mapIndexed { index, p ->
                        AIPlayer(
                            userId = p.userId,
                            displayName = p.displayName,
                            avatar = p.avatar,
                            playerIndex = index,
                            color = p.color,
                            pawns = p.pawns,
                            isAI = p.isAI,
                            state = p.state
                        )
                    },
                    currentTurn = response.room.currentTurn,
                    turnCount = response.room.turnCount,
                    rollCount = response.room.rollCount,
                    diceRolls = response.room.diceRolls,
                    lastRoll = response.room.lastRoll,
                    consecutiveSixes = response.room.consecutiveSixes,
                    createdAt = response.room.createdAt,
                    updatedAt = response.room.updatedAt,
                    startedAt = response.room.startedAt
                )
                // Each setting falls back on its own. A response with aiSettings whose only field
                // is difficulty "easy" keeps "easy" and takes the defaults for name, avatar and a
                // thinkingDelay of 1000.
                val settings = AISettings(
                    displayName = response.aiSettings?.displayName ?: "KhelWala AI",
                    avatar = response.aiSettings?.avatar ?: "/user/user24.png",
                    difficulty = response.aiSettings?.difficulty ?: "hard",
                    thinkingDelay = response.aiSettings?.thinkingDelay ?: 1000
                )
                val aiGameResult = AIGameResult(
                    gameId = gameId,
                    roomId = roomId,
                    room = room,
                    aiSettings = settings
                )
                // Published before returning, so collectors of getCurrentAIGame see the new game
                // by the time the caller gets SuccessResult.
                _currentAIGame.value = aiGameResult
                Logger.debug("AI game ready, emitting result: gameId=${aiGameResult.gameId}")
                SuccessResult(aiGameResult)
            } else {
                // A response with success false carries no server text here, so the caller sees
                // only this generic message.
                throw Exception("Failed to create AI game")
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Works in two steps. It creates the room, then fetches its full details by id, because the
     * mapped room is built from the details response.
     */
    override suspend fun createRoom(mode: GameMode, gameDurationMinutes: Int?, gameType: String): Result<GameRoom> {
        return try {
            // Only TWO_PLAYER maps to "2p" with 2 players. Every other GameMode is sent as "4p"
            // with 4 players.
            val modeString = if (mode == GameMode.TWO_PLAYER) "2p" else "4p"
            val playerCount = if (mode == GameMode.TWO_PLAYER) 2 else 4

            Logger.debug("Creating room: mode=$modeString, playerCount=$playerCount")

            // "ludo" is sent as no game type
            val gameTypeValue = if (gameType == "ludo") null else gameType

            val request = CreateRoomRequest(
                mode = modeString,
                playerCount = playerCount,
                gameDuration = gameDurationMinutes,
                gameType = gameTypeValue
            )

            // Make the API call and handle HTTP errors
            val response = try {
                api.createRoom(request)
            } catch (e: HttpException) {
                val errorMessage = extractErrorMessage(e, "Failed to create room")
                throw Exception(errorMessage)
            }

            Logger.debug("Create room response: success=${response.success}, roomId=${response.getRoomId()}")

            val roomId = response.getRoomId()
            if (response.success && roomId != null) {
                // This call is outside the HttpException wrapper. An HTTP failure here reaches the
                // outer catch with the exception's own message, not the server's body text.
                val roomDetail = api.getRoomDetails(roomId)
                val dto = roomDetail.data ?: throw Exception("Room details not found")
                // The room code comes from the create response and overrides whatever the mapper
                // set from the details.
                val room = GameMapper.toGameRoom(dto).copy(roomCode = response.getRoomCode())
                _currentRoom.value = room
                SuccessResult(room)
            } else {
                // Also reached when success is true but no room id came back.
                throw Exception(response.getErrorMessage() ?: "Failed to create room")
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Data is checked before the success flag, so a response with no data fails even when success
     * is true. Both checks report response.message when present.
     */
    override suspend fun getGameDetails(gameId: String): Result<GameHistory> {
        return try {
            val response = api.getGameDetails(gameId)
            val data = response.data ?: throw Exception(response.message ?: "Failed to get game details")
            if (!response.success) {
                throw Exception(response.message ?: "Failed to get game details")
            }
            SuccessResult(GameMapper.toGameHistory(data))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun getGameHistory(page: Int, limit: Int, mode: GameMode?): Result<List<GameHistory>> {
        return try {
            // The history call uses uppercase "2P"/"4P", unlike the lowercase values sent by the
            // room and queue calls. A null mode is passed on as null.
            val modeStr = mode?.let { if (it == GameMode.TWO_PLAYER) "2P" else "4P" }
            val response = api.getGameHistory(page = page, limit = limit, mode = modeStr)
            val data = response.data
            // An unsuccessful or data-less response becomes an empty list rather than an error.
            // Only thrown exceptions produce ErrorResult here.
            if (response.success && data != null) {
                SuccessResult(data.map { GameMapper.toGameHistory(it) })
            } else {
                SuccessResult(emptyList())
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Returns a fresh mapping of the room and does not update _currentRoom.
     */
    override suspend fun getRoomDetails(roomId: String): Result<GameRoom> {
        return try {
            Logger.debug("Getting room details: roomId=$roomId")
            val response = api.getRoomDetails(roomId)
            val dto = response.data ?: throw Exception("Room details not found")
            SuccessResult(GameMapper.toGameRoom(dto))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun joinQueue(mode: GameMode, gameType: String): Result<Unit> {
        return try {
            val modeString = if (mode == GameMode.TWO_PLAYER) "2p" else "4p"

            Logger.debug("Joining matchmaking queue: mode=$modeString")

            // "ludo" is sent as no game type
            val gameTypeValue = if (gameType == "ludo") null else gameType

            val request = QuickMatchRequest(
                mode = modeString,
                gameType = gameTypeValue
            )

            // Make the API call and handle HTTP errors
            val response = try {
                api.joinQuickMatch(request)
            } catch (e: HttpException) {
                // Extract backend error message from HTTP error response
                val errorMessage = extractErrorMessage(e, "Failed to join queue")
                throw Exception(errorMessage)
            }

            Logger.debug("Join queue response: success=${response.success}, roomId=${response.roomId}")

            // The room id from an instant match is only logged. The Result carries no room, and in
            // this class pollMatchStatus is what returns it.
            if (response.success) {
                if (response.roomId != null) {
                    // Instant match found
                    Logger.debug("Already matched! roomId=${response.roomId}")
                }
                SuccessResult(Unit)
            } else {
                throw Exception(response.errorMessage ?: "Failed to join queue")
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun joinRoomByCode(roomCode: String): Result<GameRoom> {
        return try {
            Logger.debug("Joining room by code: $roomCode")
            val trimmedCode = roomCode.trim()
            val acceptedGameTypes = GameType.getPlayableIds()
            // Codes of up to six characters are invite codes, longer ones are room ids
            val request = when {
                trimmedCode.length <= 6 -> JoinRoomRequest(
                    roomCode = trimmedCode,
                    games = acceptedGameTypes
                )
                else -> JoinRoomRequest(
                    roomId = trimmedCode,
                    games = acceptedGameTypes
                )
            }
            val response = try {
                api.joinRoom(request)
            } catch (e: HttpException) {
                val errorMessage = extractErrorMessage(e, "Failed to join room")
                throw Exception(errorMessage)
            }
            if (!response.success) {
                throw Exception(response.errorMessage ?: "Invalid room code")
            }
            // A successful response with no room is still a failure, because there is nothing to
            // map or publish.
            val roomDto = response.room ?: throw Exception("Room not found")
            val room = GameMapper.toGameRoom(roomDto)
            _currentRoom.value = room
            SuccessResult(room)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Makes no call of its own. It reuses getRoomDetails and passes ErrorResult and Loading
     * through unchanged.
     */
    override suspend fun getRoomPlayers(roomId: String): Result<List<Player>> =
        when (val room = getRoomDetails(roomId)) {
            is SuccessResult -> SuccessResult(room.data.players)
            is ErrorResult -> room
            Loading -> Loading
        }

    /**
     * Clears the room and AI game state locally only. No network call is made, and the status flow
     * is left as it is.
     */
    override suspend fun leaveRoom(roomId: String): Result<Unit> {
        return try {
            _currentRoom.value = null
            _currentAIGame.value = null
            SuccessResult(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    /**
     * Emits the room held in _currentRoom whatever roomId is passed, skipping nulls. After
     * leaveRoom, collectors receive nothing until createRoom or joinRoomByCode sets a room again.
     */
    override fun observeRoom(roomId: String): Flow<GameRoom> {
        return _currentRoom.filterNotNull()
    }

    /**
     * Reuses the quick-match endpoint with checkOnly set to true. HTTP errors here are not run
     * through extractErrorMessage, so they surface with the exception's own message.
     */
    override suspend fun pollMatchStatus(mode: GameMode, gameType: String): Result<MatchPollResult> {
        return try {
            val modeString = if (mode == GameMode.TWO_PLAYER) "2p" else "4p"

            Logger.debug("Polling match status via checkOnly: mode=$modeString")

            // "ludo" is sent as no game type
            val gameTypeValue = if (gameType == "ludo") null else gameType

            val request = QuickMatchRequest(
                mode = modeString,
                checkOnly = true,
                gameType = gameTypeValue
            )
            val response = api.joinQuickMatch(request)

            Logger.debug("Poll response: success=${response.success}, roomId=${response.roomId}")

            // A match needs both success and a room id. For example, success true with roomId null
            // means the search is still waiting and gives matched = false.
            val result = if (response.success && response.roomId != null) {
                MatchPollResult(
                    matched = true,
                    roomId = response.roomId,
                    players = response.players?.map { 
                        MatchPollPlayer(it.playerId, it.playerName, it.avatar) 
                    },
                    gameType = GameType.fromId(response.gameType).id
                )
            } else {
                MatchPollResult(matched = false, roomId = null, players = null)
            }

            SuccessResult(result)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }
}
