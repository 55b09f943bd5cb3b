/*
 * Puts the player in the matchmaking queue and watches for a match in two ways: a loop that polls
 * every 2 seconds, and a WebSocket whose listener receives this ViewModel and can call
 * pollForMatch. Both paths end in handleMatchFound, which records the opponents, builds a JSON
 * seat list, waits 2.5 seconds and posts NavigateToGame. The route's "mode" and "game" arguments
 * fix the queue and the seat count for the ViewModel's whole life. onIntent leaves the queue, and
 * onCleared stops the loop and closes the socket.
 */
package com.zalritec.khelwala.feature.matchsearch

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chess.GameSocketListener
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.core.network.TokenProvider
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.domain.repository.GameRepository
import com.zalritec.khelwala.domain.repository.LeaderboardRepository
import com.zalritec.khelwala.domain.repository.MatchPollResult
import okhttp3.Request
import dagger.hilt.android.lifecycle.HiltViewModel
import okhttp3.OkHttpClient
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import matchsearch.MatchSearchEffect
import matchsearch.MatchSearchEvent
import matchsearch.MatchSearchIntent
import matchsearch.NavigateToGame
import matchsearch.cancelSearch
import matchsearch.MatchSearchState
import matchsearch.OpponentInfo as PlayerInfo
import org.json.JSONArray
import org.json.JSONObject
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.viewmodel.container
import app.auth2.PreferencesStore
import app.bot.ErrorResult
import app.bot.Loading
import app.bot.SuccessResult
import okhttp3.WebSocket
import java.util.concurrent.TimeUnit

// MatchSearchViewModel.kt — joins the queue and uses polling plus a WebSocket for match detection.

@HiltViewModel
class MatchSearchViewModel
/**
 * Hilt supplies the dependencies; savedStateHandle carries the route arguments.
 */
@Inject
constructor(
    savedStateHandle: SavedStateHandle,
    val gameRepository: GameRepository,
    private val preferencesDataStore: PreferencesStore,
    private val tokenProvider: TokenProvider,
    val leaderboardRepository: LeaderboardRepository,
) : ViewModel(), ContainerHost<MatchSearchState, MatchSearchEvent> {

    // Stays null until the first intent in init reads it; handleMatchFound uses it to drop the
    // current user from the opponents.
    private var currentUserId: String? = null
    // A missing argument becomes "2P" and "2p" is uppercased to "2P"; elsewhere any other value
    // counts as four-player.
    internal val mode = (savedStateHandle.get<String>("mode") ?: "2P").uppercase()
    internal val gameId: String = com.zalritec.khelwala.core.model.GameType
        .fromId(savedStateHandle.get<String>("game")).id
    var job: Job? = null
    // Set only when an access token exists.
    var socket: WebSocket? = null

    // The seat count is 2 for "2P" and 4 for anything else, and the screen starts in the searching
    // state.
    override val container: Container<MatchSearchState, MatchSearchEvent> =
        container(
            MatchSearchState(
                mode,
                1,
                if (mode == "2P") 2 else 4,
                true,
                false,
                null,
                emptyList(),
                null,
                "",
                null,
                null,
                null,
                null,
                gameId,
                true,
            )
        )

    init {
        val httpClient: OkHttpClient = (OkHttpClient.Builder()
                .apply {
                    connectTimeout(10, TimeUnit.SECONDS)
                    // A call timeout of 0 means OkHttp sets no overall time limit on the call.
                    callTimeout(0, TimeUnit.MILLISECONDS)
                    readTimeout(25, TimeUnit.SECONDS)
                }
        ).build()
        // The user id is read asynchronously, inside an Orbit intent.
        intent {
            currentUserId = preferencesDataStore.getUserId()
        }
        // The rank is fetched outside Orbit and written back through its own intent.
        viewModelScope.launch {
            val rank = leaderboardRepository.getMyRank()
            intent { reduce { state.copy(myRank = rank) } }
        }
        intent {
            val gameMode = if (mode == "2P") GameMode.TWO_PLAYER else GameMode.FOUR_PLAYER
            gameRepository.joinQueue(gameMode, gameId)
            // This runs after joinQueue returns, so polling starts only once the join call has
            // finished.
            job = viewModelScope.launch {
                while (isActive) {
                    // The delay comes first, so the first poll runs 2 seconds after joining.
                    delay(2000)
                    val result = gameRepository.pollMatchStatus(gameMode, gameId)
                    // Errors, loading results and matches without a room id all keep the loop
                    // going.
                    if (result is SuccessResult && result.data.matched && result.data.roomId != null) {
                        handleMatchFound(result.data)
                        break
                    }
                }
            }
        }
        // Without a token no socket is opened, and only the polling loop watches for a match.
        val token = tokenProvider.accessToken
        if (token != null) {
            val sockBase = NetworkModule.hostUrl("https://ws.backend.example")
                    .replace("https://", "wss://")
            // The token travels as a query parameter on the socket URL.
            val wsUrl = "$sockBase/ws?token=$token"
            socket = httpClient.newWebSocket(
                    Request.Builder()
                            .apply { url(wsUrl) }.build(),
                    GameSocketListener(this@MatchSearchViewModel, 3)
                )
        }
    }

    // Polls once after a socket message; on error waits 500 ms and polls again.
    suspend fun pollForMatch(message: String) {
        val gameMode = if (mode == "2P") GameMode.TWO_PLAYER else GameMode.FOUR_PLAYER
        // One poll per socket message.
        when (val result = gameRepository.pollMatchStatus(gameMode, gameId)) {
            is SuccessResult -> {
                val poll = result.data
                if (poll.matched && poll.roomId != null) {
                    handleMatchFound(poll)
                }
            }
            is ErrorResult -> {
                Logger.warn("Post-WS poll failed, retrying in 500ms")
                delay(500)
                // Retries with the same message, again after 500 ms each time, for as long as
                // errors continue.
                pollForMatch(message)
            }
            is Loading -> Unit
        }
    }

    suspend fun handleMatchFound(result: MatchPollResult) {
        val roomId = result.roomId ?: return
        // A null player list gives no opponents; a missing display name becomes "Opponent".
        val opponents = result.players
            ?.filter { it.userId != currentUserId }
            ?.map { PlayerInfo(it.displayName ?: "Opponent", it.avatar, it.userId) }
            ?: emptyList()
        Logger.debug("Match found! Room: $roomId, opponents: ${opponents.size}")
        // The first opponent fills the single-opponent field, and the full list goes alongside it.
        intent { reduce { state.copy(isSearching = false, matchFound = true, opponent = opponents.firstOrNull(), opponents = opponents, roomId = roomId) } }

        val players = result.players ?: emptyList()
        // Seat list handed to the game screen
        val playersArray = JSONArray()
        // Seats follow the order the server returned, so index 0 becomes playerIndex 0.
        players.forEachIndexed { index, player ->
            val playerJson = JSONObject()
            playerJson.put("userId", player.userId)
            // Index 0 with no name gives "Player 1".
            playerJson.put("displayName", player.displayName ?: "Player ${index + 1}")
            playerJson.put("avatar", player.avatar ?: "")
            playerJson.put("playerIndex", index)
            playerJson.put("isAI", false)
            // Every seat starts with four pawns at 0.
            playerJson.put("pawns", JSONArray(listOf(0, 0, 0, 0)))
            playersArray.put(playerJson)
        }
        val playersJson = playersArray.toString()
        // Keeps the match-found state on screen for 2.5 seconds before navigating.
        delay(2500)
        intent { postSideEffect(NavigateToGame(roomId, playersJson, players.size, gameType = result.gameType)) }
    }

    /** The screen's taps: cancel leaves the queue; the computer offer leaves it and starts a game against the computer. */
    fun onIntent(action: MatchSearchIntent) {
        intent {
            // Every intent cancels the search, including the computer offer.
            cancelSearch(this@MatchSearchViewModel)
            if (action == MatchSearchIntent.PlayCpuTapped) {
                // Only the computer offer starts a game, with extras such as {"mode":"2P"}.
                postSideEffect(MatchSearchEffect.StartCpuGame(gameId, JSONObject().put("mode", mode).toString()))
            }
        }
    }

    override fun onCleared() {
        job?.cancel()
        // 1000 is the WebSocket normal-closure code.
        socket?.close(1000, null)
        socket = null
    }
}
