/*
 * Keeps one WebSocket to the game server for a room, applies each incoming JSON message to
 * GameStateManager and GameViewModel, and sends the local player's actions back. Text from the
 * OkHttp listener passes the seq filter in handleServerMessage and is routed by event name,
 * several names per handler, to a handler that reads fields with fallbacks; pawns are addressed
 * throughout by a flat index seat*4+pawn. Outgoing data goes through sendMessage, which wraps it
 * in an event/data/timestamp envelope while connected, or queues roll, move and skip actions to be
 * re-signed and replayed after a reconnected message. connect must run before anything can be
 * sent; a dropped socket is retried on a schedule until disconnect is called, and a triple-six
 * roll opens a five-second window during which turn events are parked and replayed afterwards.
 */
package com.zalritec.khelwala.core.game.network

import app.game2.OfflineRooms
import app.helpers.ApiConfig
import app.helpers.EmojiParser
import app.ui.ButtonStyle
import com.zalritec.khelwala.core.game.board.BoardConstants
import com.zalritec.khelwala.core.game.state.AnimatingPawn
import com.zalritec.khelwala.core.game.state.ConnectionQuality
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameStateManager
import com.zalritec.khelwala.core.game.state.GameViewModel
import com.zalritec.khelwala.core.game.state.PlayerColor
import com.zalritec.khelwala.core.game.state.PlayerState
import com.zalritec.khelwala.core.game.state.completePawnMove
import com.zalritec.khelwala.core.game.state.currentState
import com.zalritec.khelwala.core.game.state.onPawnKilled
import com.zalritec.khelwala.core.game.state.setPendingKill
import com.zalritec.khelwala.core.game.state.setPendingMove
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import reaction.Emoji
import reaction.EmojiChannel
import reaction.EmojiReaction
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class GameWebSocket(
    private val stateManager: GameStateManager,
    private val gameViewModel: GameViewModel,
    private val baseUrl: String,
    private val authToken: String
) : EmojiChannel {

    /**
     * CONNECTING makes a second connect() a no-op. RECONNECTING is set while a delayed retry is
     * pending and, unlike CONNECTING, lets connect() start at once. Only CONNECTED lets
     * sendMessage write to the socket.
     */
    enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING }

    /**
     * timestamp is the enqueue time in ms, and replayOfflineQueue drops entries older than 30 s.
     * data is the same JSONObject that is later signed again and sent.
     */
    data class QueuedAction(val event: String, val data: JSONObject, val timestamp: Long)

    /**
     * One client shared by every connection attempt: 10 s to connect, 5 s read timeout, a 10 s
     * call timeout, and no write timeout, since 0 disables it in OkHttp.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10000L, TimeUnit.MILLISECONDS)
        .writeTimeout(0L,       TimeUnit.MILLISECONDS)
        .callTimeout (10L,      TimeUnit.SECONDS)
        .readTimeout (5000L,    TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * A var because cleanup cancels it and installs a fresh scope. The SupervisorJob keeps one
     * failed coroutine from cancelling the others.
     */
    private var scope                       = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Socket of the current attempt. connect and doConnect both close it before replacing it.
     */
    private var webSocket:                  WebSocket? = null
    /**
     * Key that signAction uses for HMAC signatures. It arrives in room/joined or room/session_key
     * and is cleared by cleanup; while it is null, actions go out unsigned.
     */
    @Volatile
    private var sessionKey:                 String? = null
    private val connectionState             = AtomicReference(ConnectionState.DISCONNECTED)
    /**
     * Set by disconnect and cleared by connect. While it is true, onFailure and onClosed schedule
     * no retry, and a retry job that is already waiting exits without connecting.
     */
    private val isManuallyDisconnected      = AtomicBoolean(false)
    /**
     * Room of the last connect call. rollDice, selectPawn and requestStateSync do nothing while it
     * is null, and sendMessage queues actions only while it is set.
     */
    private val currentRoomId               = AtomicReference<String?>(null)

    /**
     * Consecutive reconnect attempts, reset to 0 in onOpen. A value above 0 makes doConnect show
     * the reconnecting state and makes onOpen send isReconnect=true.
     */
    private val reconnectAttempt            = AtomicInteger(0)
    /**
     * Smoothed round-trip time from handlePong; stays 0 until the first valid pong.
     */
    private val latencyMs                   = AtomicLong(0)
    /**
     * Send time of the latest client_ping, which handlePong measures against.
     */
    private val lastPingTime                = AtomicLong(0L)
    private var pingJob                     : Job? = null
    private var reconnectJob                : Job? = null
    /**
     * Game actions issued while not connected. sendMessage caps it at 50, and cleanup empties it.
     */
    private val offlineQueue                = ConcurrentLinkedQueue<QueuedAction>()
    /**
     * One-shot guard so room/leave is sent at most once per instance. Nothing resets it.
     */
    private val hasLeftRoom                 = AtomicBoolean(false)

    /**
     * Only these events are queued while offline and re-signed on replay. Every other event sent
     * while disconnected is dropped with a warning.
     */
    private val gameActionEvents = setOf(
        "game/roll",
        "game/move",
        "game/skip-turn"
    )

    /**
     * moveId of the latest pawn move still waiting for game/move-complete. A newer move overwrites
     * an id that has not yet been acknowledged.
     */
    @Volatile
    private var pendingMoveId:  String? = null
    /**
     * Time of the last extra-move popup, checked against the 2 s cooldown in handleExtraTurn.
     */
    private var lastExtraMovePopupTime = 0L

    // Highest message seq seen — messages with an older or equal seq are dropped
    private var lastSeenSeq = 0L

    /**
     * Runs under the instance monitor, so messages are applied one at a time, and the triple-six
     * flush coroutine, which locks the same monitor, never interleaves with them. seq is recorded
     * before dispatch, so a message whose handler throws is not applied again if it is resent with
     * the same seq.
     */
    @Synchronized
    private fun handleServerMessage(message: String) {
        try {
            val json = JSONObject(message)

            // Example: with lastSeenSeq 10, seq 10 or 9 is dropped and seq 11 is applied. A
            // missing or zero seq skips the check entirely and never moves lastSeenSeq.
            val seq = json.optLong("seq", 0L)
            if (seq > 0L) {
                if (seq <= lastSeenSeq) return
                lastSeenSeq = seq
            }

            val msgEvent = json.optString("event", "")
            val data     = json.optJSONObject("data") ?: JSONObject()

            // game/event and game/timer are envelopes whose real type sits in data.type. For
            // example, event game/timer with data.type turn_timer reaches handleTurnTimer. Without
            // a type the envelope name itself is matched, and no branch handles it.
            val event = if (msgEvent == "game/event" || msgEvent == "game/timer")
                data.optString("type", msgEvent) else msgEvent

            // Underscore names, slash names and short codes share one handler, so each spelling
            // has the same effect. Unknown events fall through to the empty else.
            when (event) {
                "connected" -> {
                }

                "reconnected" -> handleReconnected(data)
                "room_joined", "room/joined" -> handleRoomJoined(data)
                "player_joined", "player/joined" -> handlePlayerJoined(data)
                "player_left" -> handlePlayerLeft(data)
                "player_disconnected", "player/disconnected" -> handlePlayerDisconnected(data)
                "player_reconnected", "player/reconnected" -> handlePlayerReconnected(data)
                "game_started", "game/started", "RTS" -> handleGameStarted(data)
                "turn_started", "turn/started", "UTS" -> handleTurnStarted(data)
                "turn_timer" -> handleTurnTimer(data)
                "dice_rolled", "dice/rolled", "AD" -> handleDiceRolled(data)
                "pawn_moved", "move_made", "move/made", "MUK" -> handleMoveMade(data)
                "pawn_killed", "kill/made", "KUK" -> handlePawnKilled(data)
                "turn_skipped", "turn_timeout", "TUT" -> handleTurnSkipped(data)
                "triple_six" -> handleTripleSix(data)
                "extra_turn" -> handleExtraTurn(data)
                "no_valid_moves" -> handleNoValidMoves(data)
                "game_timer" -> handleGameTimer(data)
                "game_ended", "game/ended", "WD" -> handleGameEnded(data)
                "game_cancelled", "GC" -> handleGameCancelled(data)
                "match_cancelled", "game_aborted" -> {
                    // Unlike game_cancelled, this path always reports refunded as false.
                    val reason = data.optString("reason", "unknown")
                    val cancelMessage = data.optString("message",
                        "Match cancelled — opponent did not connect. Please try again.")
                    Logger.warn("Game aborted/cancelled: $reason - $cancelMessage")
                    stateManager.showGameCancelled(cancelMessage, false)
                }

                "game_tie", "GT" -> handleGameTie(data)
                "player_eliminated", "LT" -> handlePlayerEliminated(data)
                "player_exit" -> handlePlayerExit(data)
                "pong", "client_pong", "server_pong" -> handlePong(data)
                "room/update" -> handleRoomUpdate(data)
                "room/session_key" -> {
                    // optString here has a null fallback, so a message without session_key clears
                    // the key, and signAction then stops signing.
                    sessionKey = data.optString("session_key", null)
                }

                "game/sync" -> handleGameSync(data)
                "game_table_info", "GTI" -> handleGameTableInfo(data)
                "waiting_for_boards", "WFB" -> handleWaitingForBoards(data)
                "board_load_progress", "BLP" -> handleBoardLoadProgress(data)
                "all_boards_loaded" -> handleAllBoardsLoaded(data)
                "board_init" -> {
                    Logger.debug("Board init received from server - all WS clients connected")
                    onBoardInitReceived?.invoke()
                }

                "error" -> handleError(data)
                "emoji/reaction" -> {
                    // Reactions the parser cannot read are ignored. onEmoji is read once for the
                    // call.
                    val parsed = EmojiParser.parseReaction(data)
                    if (parsed != null) onEmoji?.invoke(
                        parsed
                    )
                }

                "voice_join", "voice_mute",
                "voice_offer", "voice_answer",
                "voice_ice", "voice_leave" -> {
                    // The handler receives the raw event name and data; setOnVoiceSignal reshapes
                    // them for its own handler.
                    onVoiceSignal?.invoke(event, data)
                }

                else -> {
                }
            }
        } catch (e: Exception) {
            // Any exception from parsing or from a handler is logged with at most 500 characters
            // of the raw message and then swallowed, so one bad message does not end message
            // handling.
            Logger.warnWithThrowable(
                e,
                "WS MSG ERROR: room=${currentRoomId.get()} phase=${stateManager.state.value.phase} msg=${
                    message.take(500)
                }"
            )
        }
    }

    private fun handleAllBoardsLoaded(data: JSONObject) {}

    private fun handleBoardLoadProgress(data: JSONObject) {
        data.optInt("loadedCount", 0)
        data.optInt("totalCount", 2)
        data.optString("playerName", "Player")
    }

    private fun handleDiceRolled(data: JSONObject) {
        // Fallbacks: the value comes from value, then dv, then 1. The seat comes from playerIndex,
        // then si, then the current turn.
        val value          = data.optInt("value", data.optInt("dv", 1))
        val si             = data.optInt("playerIndex", data.optInt("si", stateManager.currentState.currentTurn))
        val IsTtsix        = data.optBoolean("IsTtsix", data.optBoolean("isTripleSix", false))
        val eligiblePieces = mutableListOf<Int>()

        // On a triple six, eligiblePieces stays empty whatever the server sends.
        if (!IsTtsix) {
            // eligiblePieces and ep contain pawn indices 0-3 — convert to flat pawn index (si*4 + pawn)
            val epArray = data.optJSONArray("eligiblePieces")
            // Example: si 2 with eligiblePieces [0,3] gives flat indices 8 and 11. ep entries are
            // merged in afterwards, skipping any index already present.
            epArray?.let {
                for (i in 0 until it.length()) {
                    eligiblePieces.add(si * 4 + it.optInt(i))
                }
            }
            val epArr2 = data.optJSONArray("ep")
            epArr2?.let {
                for (i in 0 until it.length()) {
                    val pawnIdx = si * 4 + it.optInt(i)
                    if (!eligiblePieces.contains(pawnIdx)) eligiblePieces.add(pawnIdx)
                }
            }
        }

        // For the local seat, the roll animation is not started here.
        val isLocalDice = si == stateManager.currentState.localPlayerPosition
        if (!isLocalDice) {
            // Opponent dice: start roll animation now
            stateManager.startDiceRoll()
        }
        gameViewModel.onDiceRolled(si, value, eligiblePieces, IsTtsix)
        stateManager.setDiceResult(value, eligiblePieces)

        // Shares the 1500 ms check on lastTurnSkipPopupTime, so a no-moves or skip popup shown
        // moments earlier is not repeated.
        if (isLocalDice && !IsTtsix && value > 0 && eligiblePieces.isEmpty()) {
            if (System.currentTimeMillis() - lastTurnSkipPopupTime > 1500) {
                stateManager.showNoValidMoves()
                lastTurnSkipPopupTime = System.currentTimeMillis()
            }
        }

        // Both popup timestamps are stamped, so handleTripleSix and handleTurnSkipped each stay
        // quiet for their 3 s cooldown after this roll.
        if (IsTtsix) {
            val now = System.currentTimeMillis()
            lastTripleSixPopupTime = now
            lastTurnSkipPopupTime  = now

            // Block incoming turn_started/turn_timer for 5s so the triple-six message is not interrupted
            tripleSixBlockUntil  = now + 5000L
            // Any turn_started parked from an earlier window is dropped. Only events that arrive
            // after this point are replayed.
            pendingTurnStartedData = null

            // Timeline: the popup shows 800 ms after the roll, then 4200 ms later it hides and the
            // dice clear. The total of 5000 ms matches tripleSixBlockUntil.
            scope.launch {
                delay(800)  // wait for the dice to settle
                stateManager.showTripleSix()
                stateManager.setTripleSixDisplayActive(true)
                delay(4200) // hold the message
                stateManager.setTripleSixDisplayActive(false)
                stateManager.clearDiceResult()
                // Locks the same monitor as handleServerMessage, so the flush cannot race an
                // incoming message. The parked timer is replayed before the parked turn start, and
                // each slot holds only the latest message.
                synchronized(this@GameWebSocket) {
                    tripleSixBlockUntil = 0L
                    // Flush timer/turn state that was queued during the block
                    pendingTurnTimerData?.let { t ->
                        pendingTurnTimerData = null
                        handleTurnTimer(t)
                    }
                    pendingTurnStartedData?.let { t ->
                        pendingTurnStartedData = null
                        handleTurnStarted(t)
                    }
                }
            }
        }
    }

    private fun handleError(data: JSONObject) {
        val msg  = data.optString("message", "Unknown error")
        val code = data.optString("code", "")
        Logger.error("Server error: code=$code message=$msg")

        val terminalPatterns = listOf(
            "ROOM_NOT_FOUND",
            "ROOM_NOT_JOINABLE",
            "PLAYER_NOT_FOUND",
            "ROOM_CLOSED"
        )
        // Case-insensitive substring match on the code or the message. For example, code
        // err_room_closed, or a message containing room_not_found, is terminal and goes to
        // onFatalError; anything else goes to onError.
        val isTerminal = terminalPatterns.any { pattern ->
            code.contains(pattern, ignoreCase = true) || msg.contains(pattern, ignoreCase = true)
        }

        if (isTerminal) {
            Logger.warn("Terminal error — navigating back from game")
            gameViewModel.onFatalError(msg)
        } else {
            gameViewModel.onError(msg)
        }
    }

    private fun handleExtraTurn(data: JSONObject) {
        data.optString("reason", "six")
        // Cooldown: an extra_turn within 2000 ms of the last popup is ignored completely,
        // including its dice clear and timer reset.
        val now = System.currentTimeMillis()

        // Prevent rapid/duplicate popup triggers (cooldown)
        if (now - lastExtraMovePopupTime < 2000) {
            return
        }

        lastExtraMovePopupTime = now

        stateManager.showExtraMove()
        stateManager.clearDiceResult()
        stateManager.incrementTimerResetCounter()
    }

    private fun handleGameCancelled(data: JSONObject) {
        // Missing fields give the message 'Game cancelled' and refunded false, which
        // showGameCancelled then reports.
        val reason = data.optString("reason", "unknown")
        val message = data.optString("message", "Game cancelled")
        val refunded = data.optBoolean("refunded", false)
        Logger.debug("Game cancelled: $reason, refunded: $refunded")
        stateManager.showGameCancelled(message, refunded)
    }

    private fun handleGameEnded(data: JSONObject) {
        val winnerRaw = data.opt("winner")
        // Prefer explicit winnerIndex if server sends it; else parse winner value
        val explicitIndex = data.optInt("winnerIndex", -1)
        // A winnerIndex of 0 or more is used as is. Otherwise a string winner is a color or user
        // id resolved to a seat, a number is taken as the seat, and anything else, or a name that
        // does not resolve, gives seat 0.
        val winnerIndex = if (explicitIndex >= 0) explicitIndex else when (winnerRaw) {
            is String -> resolveWinnerFromName(winnerRaw) ?: 0
            is Number -> winnerRaw.toInt()
            else -> 0
        }
        val rankings = mutableListOf<Int>()
        data.optJSONArray("rankings")?.let { arr ->
            for (i in 0 until arr.length()) rankings.add(arr.optInt(i))
        }
        // If backend sent placements instead of rankings, derive rankings from placements
        if (rankings.isEmpty()) {
            // Example: placements [{place:2,userId:b},{place:1,userId:a}], with a at seat 1 and b
            // at seat 0, yield rankings [1,0].
            rankings.addAll(rankingsFromPlacements(data.optJSONArray("placements"), stateManager.currentState.players))
        }
        Logger.debug("Game ended: winnerRaw=$winnerRaw, resolved winnerIndex=$winnerIndex")
        gameViewModel.onGameEnded(winnerIndex, rankings, emptyMap())
        stateManager.endGame(winnerIndex, rankings)
        // leaveGame is guarded by hasLeftRoom, so a second game_ended does not send room/leave
        // again.
        leaveGame()
        stopPing()
    }

    private fun resolveWinnerFromName(winner: String): Int? {
        val state     = stateManager.currentState
        val players   = state.players
        val isTwoP    = players.size == 2
        // Maps a color to the seat of the player with that color, with fixed fallbacks when no
        // such player is listed: green gives 1, yellow gives 3, blue gives 1 with two players and
        // 2 otherwise, and red gives null. Any other string is matched as a user id. Null means no
        // match, and callers then use seat 0.
        return when (winner.lowercase()) {
            "red" -> players.firstOrNull { it.color == PlayerColor.RED }?.position
            "green" -> players.firstOrNull {
                it.color == PlayerColor.GREEN
            }?.position ?: 1

            "yellow" -> players.firstOrNull {
                it.color == PlayerColor.YELLOW
            }?.position ?: 3

            "blue" -> players.firstOrNull { it.color == PlayerColor.BLUE }?.position
                ?: if (isTwoP) 1 else 2

            else -> players.firstOrNull { it.id == winner }?.position
        }
    }

    internal fun rankingsFromPlacements(placements: JSONArray?, players: List<PlayerState>): List<Int> {
        if (placements == null) return emptyList()
        // Players whose userId is not in the list are dropped. distinct keeps only the best place
        // of a seat that is listed twice.
        val playersById = players.associateBy { it.id }
        // Placements are ordered by place, then mapped to seat positions
        return (0 until placements.length())
            .mapNotNull { placements.optJSONObject(it) }
            .sortedBy { it.optInt("place") }
            .mapNotNull { playersById[it.optString("userId")]?.position }
            .distinct()
    }

    private fun handleGameStarted(data: JSONObject) {
        val currentPlayerObj = data.optJSONObject("currentPlayer")
        val firstTurn        = data.optInt("firstTurn", currentPlayerObj?.optInt("index", 0) ?: 0)
        val duration         = data.optInt("gameDuration", 300)
        val countdown        = data.optInt("countdown", 3)
        // The countdown is at least 3 s: a server value of 1 becomes 3, while 5 stays 5.
        val safeCountdown    = if (countdown >= 3) countdown else 3
        val lateJoin         = data.optBoolean("lateJoin", false)
        // Without startedAt, the start time is projected countdown seconds ahead; countdown 5
        // gives now+5000 ms.
        val startedAt        = data.optLong("startedAt", System.currentTimeMillis() + (safeCountdown * 1000L))

        Logger.debug("game_started received: firstTurn=$firstTurn, duration=${duration}s, lateJoin=$lateJoin")

        // A late join starts the game at once, bypassing the duplicate guard and the pending-data
        // path.
        if (lateJoin) {
            stateManager.startGame(firstTurn, startedAt, duration)
            return
        }

        // Guard against duplicate game_started (e.g. reconnect while game already running)
        val alreadyPlaying = stateManager.currentState.phase == GamePhase.PLAYING
        // Starts that are neither late nor duplicate are only staged through
        // updatePendingGameData, not started here.
        if (alreadyPlaying) {
            Logger.warn("game_started received but already PLAYING — ignoring")
            return
        }

        // Store the pending game data
        stateManager.updatePendingGameData(firstTurn, startedAt, duration)
    }

    private fun handleGameSync(data: JSONObject) {
        // Room data is applied first (players, turn, timer), then the explicit turn, the hearts
        // for one seat, and the end of the game.
        data.optJSONObject("room")?.let { handleRoomUpdate(it) }
        val currentTurn = data.optInt("currentTurn", -1)
        if (currentTurn >= 0) stateManager.setTurn(currentTurn)
        val skipIndex = data.optInt("playerIndex", -1)
        val skipCount = data.optInt("skipLivesUsed", 0)
        if (skipIndex >= 0) {
            val skipPlayer = stateManager.getPlayerAtPosition(skipIndex)
            if (skipPlayer != null) {
                // Hearts are 3 minus the lives used, so 1 used leaves 2.
                stateManager.updatePlayerHearts(skipPlayer.id, 3 - skipCount)
            }
        }
        val gameStatus = data.optString("gameStatus", "")
        // On finish only endGame is called. Unlike handleGameEnded, there is no room/leave and no
        // ping stop.
        if (gameStatus == "finished") {
            val winner = when (val winnerRaw = data.opt("winner")) {
                is String -> resolveWinnerFromName(winnerRaw) ?: 0
                is Number -> winnerRaw.toInt()
                else -> 0
            }
            stateManager.endGame(winner, emptyList())
        }
    }

    private fun handleGameTableInfo(data: JSONObject) {
        // Short-code snapshot: pi holds players by array index, turnSi the turn, dv a dice face,
        // gameTimer seconds, and tst the table status.
        data.optJSONArray("pi")?.let { parsePlayersArray(it) }
        val turnSi = data.optInt("turnSi", -1)
        if (turnSi >= 0) stateManager.setTurn(turnSi)
        val dv = data.optInt("dv", -1)
        // The dice face is set with no eligible pawns, so the restored face shows but no pawn is
        // selectable.
        if (dv > 0) stateManager.setDiceResult(dv, emptyList())
        val gameTimer = data.optInt("gameTimer", -1)
        if (gameTimer >= 0) stateManager.updateGameTimer(gameTimer)
        val status = data.optString("tst", "")
        // FINISHED ends the game with seat 0 as winner and no rankings. PLAYING starts play at
        // turnSi, or at seat 0 when turnSi was missing.
        when (status) {
            "FINISHED" -> stateManager.endGame(0, emptyList())
            "PLAYING" -> {
                // Start here only when the game is not already PLAYING (game_started may have arrived first)
                if (stateManager.currentState.phase != GamePhase.PLAYING) stateManager.startGame(if (turnSi < 0) 0 else turnSi)
            }

            else -> {
            }
        }
    }

    private fun handleGameTie(data: JSONObject) {
        val message = data.optString("message", "Game ended in a tie!")
        // rematchRoomId is empty when the server sends none.
        val rematchRoomId = data.optString("rematchRoomId", "")
        stateManager.showGameTie(message, rematchRoomId)
    }

    private fun handleGameTimer(data: JSONObject) {
        // Server values are in ms and are floored to whole seconds in every branch, unlike
        // handleTurnTimer, which rounds up.
        val remainingTime = data.optLong("remainingTime", data.optLong("gameTimer", 0))
        val totalTime = data.optLong("totalTime", 0)
        val timerType = data.optString("type", "")
        val turnPlayerIndex = data.optInt("playerIndex", 0)

        if (timerType == "game_timer") {
            // Whole-game countdown from server — display-only.
            val remainingSeconds = (remainingTime / 1000).toInt()
            gameViewModel.onGameTimerUpdate(remainingSeconds)
stateManager.updateGameTimer(remainingSeconds)
        } else if (timerType == "turn_timer") {
            // Per-turn countdown from server, used as a sync checkpoint.
            val remainingSecs = (remainingTime / 1000).toInt()
            val totalSecs     = (totalTime / 1000).toInt()

            gameViewModel.onServerTimerSync(remainingSecs)
            stateManager.updateTurnTimer(remainingSecs)
            // coerceAtLeast(1) keeps the maximum at 1 s or more, so a totalTime of 0 or 500 ms
            // gives 1.
            stateManager.setTurnTimerMax(totalSecs.coerceAtLeast(1))

            // Server has confirmed the active turn player — update the UI to match.
            if (stateManager.currentState.currentTurn != turnPlayerIndex) {
                stateManager.setTurn(turnPlayerIndex)
                stateManager.incrementTimerResetCounter()
            } else {
                // The timer reset counter is bumped either way; only the turn change depends on
                // the comparison.
                stateManager.incrementTimerResetCounter()
            }
            stateManager.setTimerStarted(true)
        } else {
            // No type: infer from value — over 60 s is the game timer, otherwise the turn timer.
            val remainingSeconds = (remainingTime / 1000).toInt()
            // Example: a remainingTime of 65000 gives 65 s and counts as the game timer, while
            // 45000 gives 45 s and syncs the turn timer.
            if (remainingSeconds > 60) {
                gameViewModel.onGameTimerUpdate(remainingSeconds)
                stateManager.updateGameTimer(remainingSeconds)
            } else {
                gameViewModel.onServerTimerSync(remainingSeconds)
                stateManager.updateTurnTimer(remainingSeconds)
            }
        }
    }

    private fun handleMoveMade(data: JSONObject) {
        // Block dice rolling until this animation finishes
        stateManager.setMoveAnimationInProgress(true)
        // Watchdog: after 5 s the flag is cleared if it is still set, whichever move set it.
        scope.launch {
            delay(5000) // safety fallback if the flag is never cleared
            if (stateManager.state.value.moveAnimationInProgress) {
                Logger.warn("moveAnimationInProgress stuck for 5s — force clearing")
                stateManager.setMoveAnimationInProgress(false)
            }
        }

        // Capture moveId so game/move-complete can be sent after the animation ends
        val moveId = data.optString("moveId", "")
        // An empty moveId leaves any earlier pending id in place.
        if (moveId.isNotEmpty()) pendingMoveId = moveId

        // Only pieceId mod 4 (the pawn within the player) is used
        val rawPieceId    = data.optInt("pieceId", data.optInt("pawnId", 0))
        val toPosition    = data.optInt("toPos", 0)
        val fromPositionWire = data.optInt("fromPos", -1)
        val playerIndex   = data.optInt("playerIndex", data.optInt("si", stateManager.currentState.currentTurn))
        val scoreEarned   = data.optInt("scoreEarned", -1)
        if (scoreEarned >= 0) {
            val scorePlayer = stateManager.getPlayerAtPosition(playerIndex)
            if (scorePlayer != null) stateManager.updatePlayerScore(scorePlayer.id, scoreEarned)
        }
        // raw flat pawn index for pawn-state lookups
        val pawnIndex     = playerIndex * 4 + (rawPieceId % 4)
        // local pawn index 0-3 for board math
        val localPawnIdx  = rawPieceId % 4
        // Example: playerIndex 1 with pieceId 6 gives local pawn 2 and flat index 6, and pieceId 2
        // gives the same result. An unknown seat is treated as RED for board math.
        val movingPlayer = stateManager.getPlayerAtPosition(playerIndex)
        val boardColor = movingPlayer?.color?.name ?: "RED"

        val pawn     = stateManager.getPawn(pawnIndex)
        // fromPos from the message is used when present. Otherwise it is the pawn's current
        // pathIndex, or -1 when the pawn is unknown.
        val fromPos  = if (fromPositionWire >= 0) fromPositionWire else (pawn?.pathIndex ?: -1)

        // Kill info is set before the move animation starts
        val killedObj = data.optJSONObject("capturedPiece") ?: data.optJSONObject("killed")
        // An empty capture object is ignored. For the victim, kid is added to seat*4 exactly as
        // sent.
        if (killedObj != null && killedObj.length() > 0) {
            val killedPlayerIndex = killedObj.optInt("si", -1)
            val killedPwnId       = killedObj.optInt("kid", killedObj.optInt("pieceId", 0))
            val killedFrom        = killedObj.optInt("fromPosition", killedObj.optInt("from", toPosition))
            val killedTo          = killedObj.optInt("toPosition",    killedObj.optInt("to", -1))
            if (killedPlayerIndex >= 0) {
                val killedFlatIndex = killedPlayerIndex * 4 + killedPwnId
                val killedPawn = stateManager.getPawn(killedFlatIndex)
                if (killedPawn != null) {
                    val killedPlayer = stateManager.getPlayerAtPosition(killedPawn.playerPosition)
                    val isTwoP = stateManager.currentState.players.size == 2
                    // Color fallback when no player sits at the victim's seat: with four players,
                    // 0 to 3 map to RED, GREEN, BLUE and YELLOW; with two players, 0 maps to RED
                    // and 1 to BLUE; anything else gives RED.
                    val killedColor = killedPlayer?.color?.name ?: when {
                        !isTwoP && killedPlayerIndex == 0 -> "RED"
                        !isTwoP && killedPlayerIndex == 1 -> "GREEN"
                        !isTwoP && killedPlayerIndex == 2 -> "BLUE"
                        !isTwoP && killedPlayerIndex == 3 -> "YELLOW"
                        killedPlayerIndex == 0            -> "RED"
                        killedPlayerIndex == 1            -> "BLUE"
                        else                              -> "RED"
                    }
                    // Convert raw backend position to grid for the kill-burst visual
                    val killGrid = BoardConstants.backendPathToGrid(toPosition, boardColor, localPawnIdx)
                    // Staged before the animation starts, so handlePawnKilled finds hasPendingKill
                    // true and leaves this capture alone.
                    stateManager.setPendingKill(
                        killedFlatIndex   = killedFlatIndex,
                        killerPlayerId    = movingPlayer?.id ?: "",
                        killPositionEnumX = killGrid.first,
                        killPositionEnumY = killGrid.second,
                        fromPosition      = killedFrom,
                        toPosition        = killedTo,
                        killedPlayerColor = killedColor
                    )
                }
            }
        }

        // Path cells are grid coordinates along the mover's color track, from fromPos to
        // toPosition.
        val pathGrid = BoardConstants.calculateAnimationPathBackend(boardColor, fromPos, toPosition, localPawnIdx)
        if (pathGrid.isNotEmpty()) {
            var path = pathGrid.map { (gx, gy) -> Pair(gx.toFloat(), gy.toFloat()) }
            // A one-cell path gets the pawn's start cell prepended, so the animation has two ends.
            // This only happens when the pawn is known.
            if (path.size < 2 && pawn != null) {
                val startCell = BoardConstants.backendPathToGrid(fromPos, boardColor, localPawnIdx)
                path = listOf(Pair(startCell.first.toFloat(), startCell.second.toFloat())) + path
            }
            val (startGridX, startGridY) = path.first()
            val (endGridX, endGridY) = path.last()
            val animatingPawn = AnimatingPawn(
                pawnIndex,
                startGridX,
                startGridY,
                endGridX,
                endGridY,
                0f,
                path
            )
            // The callback receives the pawn first; the state manager then starts the same path.
            onAnimationStart?.invoke(animatingPawn)
            stateManager.startPawnAnimation(pawnIndex, path)

            // Store only the target coordinates; the move is completed after the animation
            val lastEntry = pathGrid.last()
            // The move is committed later, through the pending move, once the animation ends. The
            // target is the last computed cell.
            stateManager.setPendingMove(
                pawnIndex   = pawnIndex,
                toPosition  = toPosition,
                targetGridX = lastEntry.first,
                targetGridY = lastEntry.second
            )
        } else {
            // With no path, the pawn is placed at once and no animation starts.
            val finalCell = BoardConstants.backendPathToGrid(toPosition, boardColor, localPawnIdx)
            stateManager.completePawnMove(pawnIndex, toPosition,
                finalCell.first,
                finalCell.second)
        }

        // Extra turn: clear the dice and reset the turn timer
        val extraTurn = data.optBoolean("extraTurn", false)
        // Clears the dice and resets the timer, like handleExtraTurn but without its popup or
        // cooldown.
        if (extraTurn) {
            stateManager.clearDiceResult()
            stateManager.incrementTimerResetCounter()
        }
    }

    /** Sends game/move-complete for the pending move, if any. */
    fun notifyAnimationComplete() {
        val moveId = pendingMoveId ?: return
        pendingMoveId = null
        sendMoveComplete(moveId)
    }

    private fun handleNoValidMoves(data: JSONObject) {
        data.optInt("playerIndex", 0)
        // Stamping the shared time stops handleDiceRolled and handleTurnSkipped from showing
        // another popup within their cooldowns.
        stateManager.showNoValidMoves()
        lastTurnSkipPopupTime = System.currentTimeMillis()
    }

    private fun handlePawnKilled(data: JSONObject) {
        val killedPwnId         = data.optInt("kid", data.optInt("pieceId", 0))
        var killedPlayerIndex   = data.optInt("si", data.optInt("playerIndex", -1))
        val killerIndex         = data.optInt("killerSi", data.optInt("killerIndex", 0))
        val fromPosition        = data.optInt("fromPosition", data.optInt("from", data.optInt("pos", data.optInt("position", 0))))
        val toPosition          = data.optInt("toPosition", data.optInt("to", -1))

        val scoreEarned = data.optInt("scoreEarned", -1)
        if (scoreEarned >= 0) {
            val scorePlayer = stateManager.getPlayerAtPosition(killerIndex)
            if (scorePlayer != null) stateManager.updatePlayerScore(scorePlayer.id, scoreEarned)
        }

        // Without a seat, the seat is derived from a flat kid: kid 9 gives seat 2 and pawn 1.
        if (killedPlayerIndex < 0) {
            killedPlayerIndex = killedPwnId / 4
        }

        // Example: seat 2 with kid 5 gives 2*4+1 = 9.
        val killedPawnIndex = killedPlayerIndex * 4 + (killedPwnId % 4)

        // If a pending kill was already set from the move event, don't overwrite it
        if (stateManager.hasPendingKill()) return

        // An unknown pawn ends handling here, after the score was already credited.
        val killedPawn = stateManager.getPawn(killedPawnIndex) ?: return

        val killer       = stateManager.getPlayerAtPosition(killerIndex)
        val killedPlayer = stateManager.getPlayerAtPosition(killedPawn.playerPosition)

        val isTwoP = stateManager.currentState.players.size == 2
        val killedColor = killedPlayer?.color?.name ?: when {
            !isTwoP && killedPlayerIndex == 0 -> "RED"
            !isTwoP && killedPlayerIndex == 1 -> "GREEN"
            !isTwoP && killedPlayerIndex == 2 -> "BLUE"
            !isTwoP && killedPlayerIndex == 3 -> "YELLOW"
            killedPlayerIndex == 0            -> "RED"
            killedPlayerIndex == 1            -> "BLUE"
            else                              -> "RED"
        }

        // Set the pending kill from this event
        val pendingSet = stateManager.setPendingKill(
            killedFlatIndex   = killedPawnIndex,
            killerPlayerId    = killer?.id ?: "",
            killPositionEnumX = killedPawn.gridX,
            killPositionEnumY = killedPawn.gridY,
            fromPosition      = fromPosition,
            toPosition        = toPosition,
            killedPlayerColor = killedColor
        )
        // The kill was staged at the victim pawn's current grid cell, not at the mover's
        // destination as in handleMoveMade. A false return from setPendingKill ends handling here.
        if (!pendingSet) return

        // If no move animation is in flight, fire immediately
        if (!stateManager.hasPendingMove() &&
            stateManager.currentState.animatingPawn == null) {
            // The kill plays now only when no move is pending and no pawn is animating; otherwise
            // it stays staged. killerId is passed as 0, and the killer is named by killerPlayerId.
            val kill = stateManager.consumePendingKill() ?: return
            gameViewModel.onPawnKilled(
                pawnId = kill.killedPawnId,
                killerId = 0,
                killPosition = Pair(kill.killPositionX, kill.killPositionY),
                killerPlayerId = kill.killerPlayerId
            )
            onKillTriggered?.invoke()
            stateManager.triggerKillEffect(
                kill.killPositionX,
                kill.killPositionY,
                kill.killedPawnId,
                kill.killerPlayerId
            )
            // The pawn returns to base 200 ms after the burst, on this object's scope, so cleanup
            // cancels the return if it has not run yet.
            scope.launch {
                delay(200L)  // small gap so burst is visible before pawn moves
                stateManager.sendPawnToBase(kill.killedPawnId)
            }
        }
    }

    private fun handlePlayerDisconnected(data: JSONObject) {
        // The player is matched by playerId, then userId, and is empty when both are missing. The
        // grace period and skip counts are only logged.
        val playerId = data.optString("playerId", data.optString("userId", ""))
        val index = data.optInt("playerIndex", -1)
        val gracePeriod = data.optLong("gracePeriodMs", 0)
        val skipUsed = data.optInt("skipLivesUsed", -1)
        val skipRemaining = data.optInt("skipLivesRemaining", -1)
        val name = data.optString("displayName", "")
        Logger.warn("PLAYER DISCONNECTED: id=$playerId name=$name index=$index gracePeriod=${gracePeriod}ms skipsUsed=${skipUsed} skipsRemaining=${skipRemaining} room=${currentRoomId.get()}")
        gameViewModel.onPlayerDisconnected(playerId)
stateManager.updatePlayerConnection(playerId, false)
    }

    private fun handlePlayerEliminated(data: JSONObject) {
        val index      = data.optInt("playerIndex", data.optInt("si", 0))
        val nextTurn   = data.optInt("nextTurn", 0)
        val gameEnded  = data.optBoolean("gameEnded", false)
        val reason     = data.optString("reason", "eliminated")
        Logger.warn("PLAYER ELIMINATED: index=$index reason=$reason gameEnded=$gameEnded room=${currentRoomId.get()} phase=${stateManager.state.value.phase}")
        val player = stateManager.getPlayerAtPosition(index)
        if (player != null) {
            gameViewModel.onPlayerEliminated(player.id, index)
stateManager.eliminatePlayer(player.id, index)
        }
        if (gameEnded) {
            val room = data.optJSONObject("room")
            val winnerIndex = data.optInt("winner", data.optInt("winnerIndex", -1))
            // Two-player end: the winner is the other seat, so eliminated index 0 gives winner 1
            // and any other index gives 0. The server's winner value only has to be present.
            if (winnerIndex >= 0 && stateManager.currentState.players.size == 2) {
                val w = if (index == 0) 1 else 0
                stateManager.endGame(w, emptyList())
                gameViewModel.onGameEnded(w, emptyList(), emptyMap())
                return
            }
            // Otherwise, any room data refreshes the players and the turn.
            room?.let { handleRoomUpdate(it) }
        } else if (index == stateManager.currentState.localPlayerPosition) {
            // 4P: show local player's results dialog and leave
            Logger.warn("LOCAL PLAYER ELIMINATED in 4P — showing results dialog and leaving")
            // Winner -1 marks the local player out while others play on. room/leave is sent and
            // pinging stops, but the socket is not closed.
            stateManager.endGame(-1, emptyList())
            gameViewModel.onGameEnded(-1, emptyList(), emptyMap())
            leaveGame()
            stopPing()
        } else {
            stateManager.setTurn(nextTurn)
        }
}

    private fun handlePlayerExit(data: JSONObject) {
        // Handled like an elimination, but reported to the view model as a leave. The turn
        // advances only while the game goes on.
        val index = data.optInt("playerIndex", data.optInt("si", 0))
        val nextTurn = data.optInt("nextTurn", 0)
        val gameEnded = data.optBoolean("gameEnded", false)
        val player = stateManager.getPlayerAtPosition(index)
        if (player != null) {
            gameViewModel.onPlayerLeft(player.id)
stateManager.eliminatePlayer(player.id, index)
        }
        if (!gameEnded) stateManager.setTurn(nextTurn)
}

    private fun handlePlayerJoined(data: JSONObject) {
        // Entries with no seat or no id are ignored, because parsePlayerInfo returns null for
        // them.
        parsePlayerInfo(data)?.let {
            gameViewModel.onPlayerJoined(it)
stateManager.addPlayer(it)
        }
    }

    private fun handlePlayerLeft(data: JSONObject) {
        // Only room data carried in the message is applied; without it, nothing changes.
        data.optJSONObject("room")?.let { handleRoomUpdate(it) }
    }

    private fun handlePlayerReconnected(data: JSONObject) {
        val playerId = data.optString("playerId", data.optString("userId", ""))
        gameViewModel.onPlayerReconnected(playerId)
stateManager.updatePlayerConnection(playerId, true)
    }

    private fun handlePong(data: JSONObject) {
        val now      = System.currentTimeMillis()
        val sentTime = lastPingTime.get()
        // The round trip uses the stored ping time, or the echoed timestamp when no ping has been
        // sent yet.
        val roundTrip = if (sentTime > 0) now - sentTime
                        else data.optLong("timestamp", 0).let { t -> if (t > 0) now - t else -1L }
        // Samples outside 1..29999 ms are discarded, including 0 and the -1 that marks a missing
        // timestamp.
        if (roundTrip !in 1..29999) return
        val prev    = latencyMs.get()
        // Exponential smoothing: a previous 100 ms and a sample of 200 ms give 100*0.7+200*0.3 =
        // 130 ms. The first sample is taken as is.
        val newLat  = if (prev > 0) (prev * 0.7 + roundTrip * 0.3).toLong() else roundTrip
        latencyMs.set(newLat)
        gameViewModel.onLatencyUpdate(newLat)
stateManager.setLatency(newLat)
        updateConnectionQuality(newLat)
    }

    private fun handleReconnected(data: JSONObject) {
        Logger.debug("Reconnected to active game — restoring state directly")
        val room = data.optJSONObject("room") ?: return

        val currentTurn  = room.optInt("currentTurn", 0)
        // The turn timeout falls back from data to room to 7 s, and timeLeft defaults to the full
        // timeout.
        val turnTimeout  = data.optInt("turnTimeout", room.optInt("turnTimeout", 7))
        val timeLeft     = data.optInt("timeLeft", turnTimeout)
        val duration     = room.optInt("gameDuration", 300)
        val startedAt    = data.optLong("startedAt", room.optLong("startedAt", System.currentTimeMillis()))

        room.optJSONArray("players")?.let { parsePlayersArrayWithPawns(it) }

        val status = room.optString("status", "")
        // Only active or IN_PROGRESS restart play and the turn timer; any other status is applied
        // as a room update.
        if (status == "active" || status == "IN_PROGRESS") {
            stateManager.startGame(currentTurn, startedAt, duration)
            stateManager.setTurnTimerMax(turnTimeout)
            stateManager.updateTurnTimer(timeLeft)
            stateManager.incrementTimerResetCounter()
            stateManager.setTimerStarted(true)
            stateManager.setReconnecting(false)
        } else {
            handleRoomUpdate(room)
        }
        // Queued actions are replayed only after state is restored. Replay clears the reconnecting
        // flag even when the queue is empty.
        replayOfflineQueue()
    }

    private fun handleRoomJoined(data: JSONObject) {
        val sk = data.optString("session_key", "")
        // An empty session key leaves the stored one untouched, unlike room/session_key. Room data
        // is parsed first, then a top-level players array by index.
        if (sk.isNotEmpty()) sessionKey = sk
        data.optJSONObject("room")?.let { parseRoomData(it) }
        data.optJSONArray("players")?.let { parsePlayersArray(it) }
    }

    private fun handleRoomUpdate(data: JSONObject) {
        data.optJSONArray("players")?.let { parsePlayersArrayWithPawns(it) }
        // Suppress turn/timer updates while the triple-six message is displaying
        if (System.currentTimeMillis() < tripleSixBlockUntil) return
        // During the window, turn and timer from a room update are dropped, not parked; the
        // players above were already refreshed.
        val currentTurn = data.optInt("currentTurn", -1)
        if (currentTurn >= 0 && currentTurn != stateManager.currentState.currentTurn) {
            stateManager.setTurn(currentTurn)
        }
        val remaining = data.optInt("timeLeft", -1)
        // timeLeft here feeds the game timer, not the turn timer.
        if (remaining >= 0) stateManager.updateGameTimer(remaining)
        val status = data.optString("status", "")
        if (status == "active") {
            val currentState = stateManager.currentState
            if (currentState.phase == GamePhase.PLAYING && currentTurn >= 0 && currentTurn != currentState.currentTurn) {
                stateManager.setTurn(currentTurn)
            }
        }
    }

    /**
     * Epoch ms until which turn_started and turn_timer are parked; 0 means no window. It is read
     * and written under the instance monitor.
     */
    private var tripleSixBlockUntil = 0L

    // Highest turn_seq processed — prevents stale duplicate turn_started events from being applied
    private var lastProcessedTurnSeq = -1L

    // turn_started/turn_timer queued during the triple-six block window, flushed after it clears
    private var pendingTurnStartedData: JSONObject? = null
    private var pendingTurnTimerData: JSONObject? = null

    private fun handleTripleSix(data: JSONObject) {
        data.optInt("playerIndex", 0)
        val now = System.currentTimeMillis()

        // 3s cooldown — prevent double trigger from both WS event and DICE_ROLLED
        if (now - lastTripleSixPopupTime < 3000) {
            return
        }

        lastTripleSixPopupTime = now
        lastTurnSkipPopupTime  = now  // prevent TURN_SKIPPED from also showing on this turn

        // Only the popup shows here: no turn block is opened and the dice are not cleared, unlike
        // the triple-six roll path.
        stateManager.showTripleSix()
    }

    /**
     * Key (seat-remaining) and time of the last shown skip popup, used to drop repeats within 2 s.
     */
    private var lastSkippedTurnKey  = ""
    private var lastSkippedTime     = 0L
    private var lastTripleSixPopupTime = 0L
    private var lastTurnSkipPopupTime  = 0L   // shared cooldown: TURN_SKIPPED & NO_VALID_MOVES

    private fun handleTurnSkipped(data: JSONObject) {
        val skipPlayerIndex = data.optInt("playerIndex", data.optInt("si", 0))
        data.optString("reason", "timeout")
        val nextTurn        = data.optInt("nextTurn", 0)
        val skipCount       = data.optInt("skipLivesUsed", data.optInt("skipCount", 0))
// Hearts left default to 3 minus skips used, so skipCount 2 gives 1.
val skipRemaining = data.optInt("skipLivesRemaining", 3 - skipCount)

        val eliminated = data.optBoolean("eliminated", false)
        // eliminated=true takes the elimination path, with no popup and no cooldown check.
        if (eliminated) {
            Logger.warn("TURN_SKIPPED with eliminated=true for playerIndex=$skipPlayerIndex — treating as elimination")
            val eliminatedPlayer = stateManager.getPlayerAtPosition(skipPlayerIndex)
            if (eliminatedPlayer != null) {
                gameViewModel.onPlayerEliminated(eliminatedPlayer.id, skipPlayerIndex)
stateManager.eliminatePlayer(eliminatedPlayer.id, skipPlayerIndex)
            }
            if (skipPlayerIndex == stateManager.currentState.localPlayerPosition) {
                Logger.warn("LOCAL PLAYER ELIMINATED via skip lives in 4P — showing results and leaving")
                stateManager.endGame(-1, emptyList())
                gameViewModel.onGameEnded(-1, emptyList(), emptyMap())
                leaveGame()
                stopPing()
            } else {
                stateManager.setTurn(nextTurn)
stateManager.incrementTimerResetCounter()
            }
            return
        }

        val now = System.currentTimeMillis()
        // Within 3 s of any skip, no-moves or triple-six popup, only the hearts update; the popup
        // and the turn change are both skipped.
        if (now - lastTurnSkipPopupTime < 3000) {
            val player = stateManager.getPlayerAtPosition(skipPlayerIndex)
            if (player != null) stateManager.updatePlayerHearts(player.id, skipRemaining)
            return
        }

        // Example: seat 1 with 2 hearts left gives key 1-2. The same key within 2 s is dropped; a
        // different remaining count is not.
        val turnKey = "$skipPlayerIndex-$skipRemaining"
        if (turnKey == lastSkippedTurnKey && (now - lastSkippedTime < 2000)) return
        lastSkippedTurnKey = turnKey
        lastSkippedTime    = now
        lastTurnSkipPopupTime  = now

        val player     = stateManager.getPlayerAtPosition(skipPlayerIndex)
        // Seat 1 with no known player is shown as 'Player 2'.
        val playerName = player?.name ?: "Player ${skipPlayerIndex + 1}"
        stateManager.showTurnSkipped(playerName, skipRemaining)

        if (player != null) stateManager.updatePlayerHearts(player.id, skipRemaining)
        stateManager.setTurn(nextTurn)
stateManager.incrementTimerResetCounter()
    }

    private fun handleTurnStarted(data: JSONObject) {
        // Defer if the triple-six message is still showing — process after block expires
        if (System.currentTimeMillis() < tripleSixBlockUntil) {
            // Only the latest turn_started is parked; an earlier parked one is overwritten.
            pendingTurnStartedData = data
            return
        }
        // Reject out-of-order events: if this turn_seq was already processed, discard immediately.
        val turnSeq = data.optLong("turn_seq", -1L)
        // Example: after turn_seq 5, seq 5 and 4 are dropped and 6 applies. A missing seq (-1)
        // always applies and leaves the record unchanged.
        if (turnSeq >= 0 && turnSeq <= lastProcessedTurnSeq) return
        if (turnSeq >= 0) lastProcessedTurnSeq = turnSeq

        val nextTurn   = data.optInt("playerIndex", data.optInt("nextTurn", 0))
        // timeLeft is preferred over timeLimit, with a default of 7 s. The value serves as both
        // the maximum and the current time.
        val timeLimit  = data.optInt("timeLeft", data.optInt("timeLimit", 7))
        val extraTurn  = data.optBoolean("extraTurn", false)
        stateManager.setTurnTimerMax(timeLimit)
stateManager.setTurn(nextTurn)
stateManager.updateTurnTimer(timeLimit)
stateManager.incrementTimerResetCounter()
stateManager.setTimerStarted(true)
gameViewModel.onTurnStarted(nextTurn, timeLimit, extraTurn)
    }

    private fun handleTurnTimer(data: JSONObject) {
        if (System.currentTimeMillis() < tripleSixBlockUntil) {
            pendingTurnTimerData = data  // defer until the triple-six block clears
            return
        }
        val remainingMs   = data.optLong("remainingTime", 7000L)
        val totalMs       = data.optLong("totalTime",     7000L)
        // Rounds up to whole seconds: 4001 ms gives 5, 4000 gives 4, and 0 gives 0. Missing fields
        // default to 7000 ms.
        val remainingSecs = ((remainingMs + 999L) / 1000).toInt()
        val totalSecs     = ((totalMs     + 999L) / 1000).toInt()
        val turnPlayerIdx = data.optInt("playerIndex", 0)
        gameViewModel.onServerTimerSync(remainingSecs)
        stateManager.updateTurnTimer(remainingSecs)
stateManager.setTurnTimerMax(totalSecs)
stateManager.syncTimerWithServer(remainingMs, totalMs)
        if (stateManager.currentState.currentTurn != turnPlayerIdx)
    {
        stateManager.setTurn(turnPlayerIdx)  // only update turn if it changed
    }
        stateManager.incrementTimerResetCounter()
    stateManager.setTimerStarted(true)
    }

    private fun handleWaitingForBoards(data: JSONObject) {
        data.optString("message", "Waiting for players...")
        data.optInt("totalPlayers", 2)
    }

    private fun parsePawnPositions(
        playerId: String,
        playerPosition: Int,
        colorName: String,
        dvp: JSONArray
    ) {
        // At most the first four dvp entries are used. A non-numeric entry reads as -1 and is
        // converted to a grid cell on the seat's color track.
        val count = minOf(dvp.length(), 4)
        for (i in 0 until count) {
            val pos       = dvp.optInt(i, -1)
            val gridCell  = BoardConstants.backendPathToGrid(pos, colorName, i)
            stateManager.completePawnMove(
                pawnIndex = playerPosition * 4 + i,
                position = pos,
                gridX = gridCell.first,
                gridY = gridCell.second
            )
        }
    }

    private fun parsePlayerInfo(json: JSONObject): PlayerState? {
        // The seat comes from si, position or seatIndex. If none is present, or the value is
        // negative, the entry is dropped.
        val position = json.optInt("si", json.optInt("position", json.optInt("seatIndex", -1)))
        if (position < 0) return null

        val ui       = json.optJSONObject("ui")
        val uiUserId = ui?.optString("odUserId", "")
        // The id falls back from userId to playerId to the ui object's odUserId; a blank result
        // drops the entry.
        val id       = json.optString("userId", json.optString("playerId", uiUserId ?: ""))
        if (id.isBlank()) return null

        // When a ui object exists, its name and avatar are used, with seat defaults; otherwise the
        // top-level fields are read. Seat 0 defaults to 'Player 1' and 'user1'.
        val name     = ui?.optString("name", "Player ${position + 1}")
            ?: json.optString("displayName", json.optString("name", "Player ${position + 1}"))
        val isBot    = json.optBoolean("isAI", false)
        val avatar   = ui?.optString("avatar", "user${position + 1}")
            ?: json.optString("avatar", "user" + (position + 1))
        // Backend sends color as string ("red","green","blue","yellow") — map to enum directly
        val colorName = json.optString("color", "")
        val color = when (colorName.lowercase()) {
            "red" -> PlayerColor.RED
            "green" -> PlayerColor.GREEN
            "blue" -> PlayerColor.BLUE
            "yellow" -> PlayerColor.YELLOW
            else -> PlayerColor.forPosition2P(position)
        }
        val score     = json.optInt("score", 0)
        // Hearts are taken directly from heartsRemaining or lives, default 3, rather than computed
        // from lives used.
        val skips     = json.optInt("heartsRemaining", json.optInt("lives", 3))
        val connected = json.optBoolean("isConnected", true)

        val dvpArray = json.optJSONArray("dvp")
        // Pawn positions are applied before the player is returned, so the pawns move even if the
        // caller discards the player.
        if (dvpArray != null) parsePawnPositions(id, position, color.name, dvpArray)

        return PlayerState(
            id          = id,
            name        = name,
            avatar      = avatar,
            position    = position,
            color       = color,
            score       = score,
            skips       = skips,
            isConnected = connected,
            isJoined    = true,
            isBot       = isBot
        )
    }

    /** Builds a player from a room player entry at the given seat position. */
    private fun parsePlayerInfoWithPosition(json: JSONObject, position: Int, totalPlayers: Int): PlayerState? {
        val id = json.optString("userId", json.optString("playerId", ""))
        if (id.isBlank()) return null
        val name     = json.optString("displayName", json.optString("name", "Player ${position + 1}"))
        val isBot    = json.optBoolean("isAI", false)
        // Example: if '/user/user3.png' is not accepted by isValidImageUrl, it becomes 'user3'
        // once the slash, the 'user/' prefix and the suffix are removed. A value that is accepted
        // is kept whole.
        val rawAvatar = json.optString("avatar", "user${position + 1}").removePrefix("/")
        val avatar   = if (ApiConfig.isValidImageUrl(rawAvatar)) rawAvatar
                       else rawAvatar.replace("user/", "").replace(".webp", "").replace(".png", "")
        // Backend sends color as string ("red","green","blue","yellow") — map to enum directly
        val colorName = json.optString("color", "")
        // Without a color, rooms of two or fewer players use forPosition2P and larger rooms use
        // forPosition, decided by the array length.
        val color = when (colorName.lowercase()) {
            "red" -> PlayerColor.RED
            "green" -> PlayerColor.GREEN
            "blue" -> PlayerColor.BLUE
            "yellow" -> PlayerColor.YELLOW
            else -> if (totalPlayers <= 2) PlayerColor.forPosition2P(position)
                    else PlayerColor.forPosition(position)
        }
        val skipUsed  = json.optInt("skipLivesUsed", 0)
        // Hearts are 3 minus skipLivesUsed, so 0 used gives 3.
        val hearts    = 3 - skipUsed
        val score     = json.optInt("score", 0)
        // wsConnected first, then isConnected
        val connected = json.optBoolean("wsConnected",
            json.optBoolean("isConnected", true))
        // dvp is not parsed here.
        return PlayerState(
            id          = id,
            name        = name,
            avatar      = avatar,
            position    = position,
            color       = color,
            score       = score,
            skips       = hearts,
            isConnected = connected,
            isJoined    = true,
            isBot       = isBot
        )
    }

    private fun parsePlayersArray(players: JSONArray) {
        // The seat is the array index, so the server's order decides positions. Entries that are
        // not objects or have no id are skipped, but still use up their seat number.
        val totalPlayers = players.length()
        for (i in 0 until players.length()) {
            val playerJson = players.optJSONObject(i) ?: continue
            parsePlayerInfoWithPosition(playerJson, i, totalPlayers)?.let { stateManager.addPlayer(it) }
        }
    }

    // Parses players together with their pawn positions (reconnect and room updates).
    private fun parsePlayersArrayWithPawns(players: JSONArray) {
        // Unlike parsePlayersArray, only userId identifies a player, connection comes from
        // wsConnected alone, and pawn positions are applied for players who are not out.
        val totalPlayers = players.length()
        for (i in 0 until players.length()) {
            val playerJson = players.optJSONObject(i) ?: continue
            val id = playerJson.optString("userId", "")
            if (id.isBlank()) continue
            val name     = playerJson.optString("displayName", "Player ${i + 1}")
            val isBot    = playerJson.optBoolean("isAI", false)
            val rawAvatar = playerJson.optString("avatar", "user${i + 1}").removePrefix("/")
            val avatar   = if (ApiConfig.isValidImageUrl(rawAvatar)) rawAvatar
                           else rawAvatar.replace("user/", "").replace(".webp", "").replace(".png", "")
            // Backend sends color as string ("red","green","blue","yellow") — map to enum directly
            val colorName = playerJson.optString("color", "")
            val color = when (colorName.lowercase()) {
                "red" -> PlayerColor.RED
                "green" -> PlayerColor.GREEN
                "blue" -> PlayerColor.BLUE
                "yellow" -> PlayerColor.YELLOW
                else -> if (totalPlayers <= 2) PlayerColor.forPosition2P(i)
                        else PlayerColor.forPosition(i)
            }
            val skipCount = playerJson.optInt("skipLivesUsed", 0)
            val hearts    = 3 - skipCount
            val score     = playerJson.optInt("score", 0)
            val connected = playerJson.optBoolean("wsConnected", true)
            // ELIMINATED, EXITED and LOSER count as out; a missing state counts as ACTIVE.
            val isEliminated = playerJson.optString("state", "ACTIVE").let {
                it == "ELIMINATED" || it == "EXITED" || it == "LOSER"
            }

            stateManager.addPlayer(PlayerState(
                id          = id,
                name        = name,
                avatar      = avatar,
                position    = i,
                color       = color,
                score       = score,
                skips       = hearts,
                isConnected = connected,
                isJoined    = true,
                isBot       = isBot,
                isEliminated = isEliminated
            ))

            if (!isEliminated) {
                val pawnsArray = playerJson.optJSONArray("pawns")
                if (pawnsArray != null) {
                    val pawnCount = minOf(pawnsArray.length(), 4)
                    for (p in 0 until pawnCount) {
                        // Missing pawn entries read as 0, not a negative value, so they are not
                        // moved to a start cell.
                        var cell = pawnsArray.optInt(p, 0)
                        val flatPawnIndex = i * 4 + p
                        // Leave a pawn alone while it is pending removal after a kill
                        if (stateManager.isPendingKilledPawn(flatPawnIndex)) continue
                        // Negative position: place the pawn on its color's start cell
                        if (cell < 0) {
                            // Example: a GREEN pawn at -1 is placed at path value 13 before grid
                            // conversion.
                            cell = when (color.name.uppercase()) {
                                "RED"    -> 0
                                "GREEN"  -> 13
                                "BLUE"   -> 26
                                "YELLOW" -> 39
                                else     -> 0
                            }
                        }
                        val gridCell = BoardConstants.backendPathToGrid(cell, color.name, p)
                        stateManager.completePawnMove(
                            pawnIndex = i * 4 + p,
                            position = cell,
                            gridX = gridCell.first,
                            gridY = gridCell.second
                        )
                    }
                } else {
                    Logger.warn("No pawns array found for player $i")
                }
            }
        }
    }

    private fun parseRoomData(room: JSONObject) {
        room.optInt("totalPlayers", room.optInt("ms", 2))
        // The room's gameDuration, default 300, seeds the game timer before the players are
        // parsed.
        val duration = room.optInt("gameDuration", 300)
        stateManager.updateGameTimer(duration)
        room.optJSONArray("players")?.let { parsePlayersArray(it) }
    }

    private fun replayOfflineQueue() {
        val queueSize = offlineQueue.size
        if (queueSize == 0) { stateManager.setReconnecting(false); return }

        // Keeps one action per event, the newest, while the map keeps the order in which each
        // event first appeared. Queued roll@t1, move@t2, roll@t3 replays roll with t3's data, then
        // move.
        val deduped = LinkedHashMap<String, QueuedAction>()
        val now = System.currentTimeMillis()
        while (offlineQueue.isNotEmpty()) {
            val action = offlineQueue.poll() ?: break
            // Actions older than 30 s at replay time are discarded.
            if (now - action.timestamp > 30000) continue
            deduped[action.event] = action
        }
        for ((_, action) in deduped) {
            // Each action is signed again with a fresh nonce and timestamp, overwriting the
            // earlier signature fields.
            when (action.event) {
                "game/roll" -> signAction("ROLL", action.data)
                "game/move" -> signAction("MOVE", action.data)
                "game/skip-turn" -> signAction("SKIP", action.data)
            }
            // If the socket has dropped again, sendMessage puts the action back in the queue.
            sendMessage(action.event, action.data)
        }
        if (queueSize > deduped.size) {
            Logger.debug("Offline queue: replayed ${deduped.size} of $queueSize (deduped)")
        }
        stateManager.setReconnecting(false)
    }

    override fun sendEmoji(reaction: Emoji) {
        // Reactions are dropped, not queued, while disconnected.
        if (connectionState.get() == ConnectionState.CONNECTED)
            sendMessage("emoji/send", JSONObject().put("emojiId", reaction.id))
    }

    fun sendMoveComplete(moveId: String) {
        sendMessage("game/move-complete", JSONObject().put("moveId", moveId))
    }

    fun sendReady() {
        sendMessage("game/ready", JSONObject())
    }

    fun sendBoardLoaded() {
        sendMessage("game/board_loaded", JSONObject())
    }

    fun leaveGame() {
        // compareAndSet makes this one-shot for the object's lifetime. If the socket is down the
        // message is dropped, and later calls still send nothing.
        if (hasLeftRoom.compareAndSet(false, true)) {
            sendMessage("room/leave", JSONObject())
        }
    }

    @Throws(JSONException::class)
    fun requestStateSync() {
        // Does nothing until connect has set a room.
        val roomId = currentRoomId.get() ?: return
        sendMessage("game/sync", JSONObject().put("roomId", roomId))
    }

    fun rollDice() {
        val roomId = currentRoomId.get() ?: return
        val data   = JSONObject().apply {
            put("roomId", roomId)
            put("timestamp", System.currentTimeMillis())
        }
        // The timestamp put above is replaced by signAction's own when a session key exists;
        // without a key, the roll is sent unsigned.
        signAction("ROLL", data)
        sendMessage("game/roll", data)
    }

    fun selectPawn(pawnId: Int) {
        val roomId = currentRoomId.get() ?: return
        // Flat index to local pawn: flat 7 (seat 1, pawn 3) sends pieceId 3.
        val rawPieceId = pawnId % 4  // local 0-3 sent directly to server
        val data   = JSONObject().apply {
            put("roomId", roomId)
            put("pieceId", rawPieceId)
            put("timestamp", System.currentTimeMillis())
        }
        signAction("MOVE", data)
        sendMessage("game/move", data)
    }

    /** Hands the voice signals on as (type, sender, payload JSON), the form the Ludo voice chat reads. */
    fun setOnVoiceSignal(handler: (String, String, String) -> Unit) {
        // The sender is data.from, empty when absent. The payload is the whole data object as
        // text.
        onVoiceSignal = { event, data -> handler(event, data.optString("from"), data.toString()) }
    }

    fun sendVoiceSignal(event: String, data: JSONObject) {
        // Voice events are not game actions, so they are dropped rather than queued while offline.
        sendMessage(event, data)
    }

    private fun signAction(actionType: String, data: JSONObject) {
        val key = sessionKey ?: return
        val timestamp = System.currentTimeMillis()
        val nonce     = java.util.UUID.randomUUID().toString()
        // Signs the string ACTION:0:nonce:timestamp with HMAC-SHA256, keyed by the UTF-8 session
        // key, and adds action_id (the nonce), signature (64 lowercase hex characters) and
        // timestamp to data in place. Without a key, data is left unchanged; on a crypto failure
        // the error is logged and nothing is added.
        val message   = "$actionType:0:$nonce:$timestamp"
        try {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            val sig = mac.doFinal(message.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
            data.put("action_id", nonce)
            data.put("signature",  sig)
            data.put("timestamp",  timestamp)
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "Failed to sign action: $actionType")
        }
    }

    private fun sendMessage(event: String, data: JSONObject) {
        // When connected, data is wrapped as {event, data, timestamp} and sent. When disconnected,
        // game actions are queued and the UI is put into the reconnecting state; other events are
        // dropped.
        val isConnected = connectionState.get() == ConnectionState.CONNECTED
        if (webSocket != null && isConnected) {
            val msg = JSONObject().apply {
                put("event", event)
                put("data", data)
                put("timestamp", System.currentTimeMillis())
            }
            // OkHttp's send returns false once the socket is closing or its buffer is full; that
            // case is only logged and not queued.
            val sent = webSocket?.send(msg.toString()) ?: false
            if (!sent) Logger.warn("Failed to send: $event")
        } else {
            if (event in gameActionEvents && currentRoomId.get() != null) {
                // At 50 queued actions, the oldest is removed before the new one is added.
                if (offlineQueue.size >= 50) offlineQueue.poll()
                offlineQueue.add(
                    QueuedAction(
                        event,
                        data,
                        System.currentTimeMillis()
                    )
                )
                stateManager.setReconnecting(true)
            } else {
                Logger.warn("Cannot send $event: WebSocket not connected")
            }
        }
    }

    private fun sendPing() {
        val now = System.currentTimeMillis()
        lastPingTime.set(now)
        sendMessage("client_ping", JSONObject().put("timestamp", now))
    }

    private fun startPing() {
        pingJob?.cancel()
        // Pings every 5 s while CONNECTED. The loop stops on its first check after the state
        // changes, and any previous loop is cancelled first, so only one runs.
        pingJob = scope.launch {
            while (connectionState.get() == ConnectionState.CONNECTED) {
                sendPing()
                delay(5000L)
            }
        }
    }

    private fun stopPing() {
        pingJob?.cancel()
        pingJob = null
    }

    private fun updateConnectionQuality(latency: Long) {
        // Thresholds: under 100 ms is EXCELLENT, under 200 GOOD, under 400 FAIR, and anything else
        // POOR, so 150 ms gives GOOD.
        val quality = when {
            latency < 100 -> ConnectionQuality.EXCELLENT
            latency < 200 -> ConnectionQuality.GOOD
            latency < 400 -> ConnectionQuality.FAIR
            else          -> ConnectionQuality.POOR
        }
        stateManager.setConnectionQuality(quality)
    }

    fun connect(roomId: String) {
        // No-op while CONNECTED or CONNECTING. From DISCONNECTED or RECONNECTING, it cancels any
        // pending retry, closes the old socket, records the room and clears the manual-disconnect
        // flag before connecting.
        if (connectionState.get() == ConnectionState.CONNECTED) return
        if (connectionState.get() == ConnectionState.CONNECTING) return
        reconnectJob?.cancel()
        // Close any stale WebSocket so it can't later fire onOpen and accept conflicting commands.
        webSocket?.let {
            Logger.debug("Closing stale WebSocket before new connect")
            try {
                it.close(1000, "New connection")
            } catch (_: Exception) {
            }
            webSocket = null
        }
        currentRoomId.set(roomId)
        isManuallyDisconnected.set(false)
        doConnect(roomId)
    }

    // Treated as a reconnect when earlier reconnect attempts were made.
    private fun doConnect(roomId: String) {
        // Counts as a reconnect when at least one scheduled retry came before this call.
        val isReconnect = reconnectAttempt.get() > 0
        connectionState.set(ConnectionState.CONNECTING)
        if (isReconnect) stateManager.setReconnecting(true)
        webSocket?.let { old ->
            Logger.debug("doConnect: closing previous WebSocket before reconnect attempt")
            stopPing()
            try { old.close(1000, "Reconnecting") } catch (_: Exception) {}
            webSocket = null
        }
        try {
            // Offline rooms get their socket from OfflineRooms with a listener built the same way,
            // and no network URL is built.
            if (OfflineRooms.isOfflineRoom(roomId)) {
                webSocket = OfflineRooms.connect(roomId, createWebSocketListener(roomId))
                return
            }
            // The https scheme becomes wss and http becomes ws. A trailing slash is trimmed before
            // /ws and the URL-encoded token are appended.
            val wsUrl = baseUrl.replace("https://", "wss://").replace("http://", "ws://").trimEnd('/')
            val url   = "$wsUrl/ws?token=${java.net.URLEncoder.encode(authToken, "UTF-8")}"
            Logger.debug("Connecting to WebSocket: $wsUrl/ws")
            webSocket = client.newWebSocket(Request.Builder().url(url).build(), createWebSocketListener(roomId))
        } catch (e: Exception) {
            Logger.errorWithThrowable(e, "Failed to create WebSocket")
            // A failure to build the request or socket marks the connection down without
            // scheduling a retry.
            connectionState.set(ConnectionState.DISCONNECTED)
            stateManager.setConnected(false)
            onError?.invoke("Connection failed: ${e.message}")
        }
    }

    private fun createWebSocketListener(roomId: String) = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Logger.debug("WebSocket connected!")
            // The attempt count is read before it is reset, so isReconnect reports whether retries
            // came before this open. The state becomes CONNECTED before the ping and room/join,
            // because sendMessage only writes while CONNECTED; otherwise room/join would be
            // dropped.
            val isRestr = reconnectAttempt.get() > 0
            connectionState.set(ConnectionState.CONNECTED)
            reconnectAttempt.set(0)
            stateManager.setConnected(true)
            stateManager.setReconnecting(false)
            stateManager.setConnectionQuality(ConnectionQuality.GOOD)
            startPing()
            sendMessage("room/join", JSONObject().apply {
                put("roomId", roomId)
                put("isReconnect", isRestr)
            })
            onConnected?.invoke()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            handleServerMessage(text)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.errorWithThrowable(
                t,
                "WS FAILURE: response=${response?.code}/${response?.message} room=${currentRoomId.get()} gamePhase=${stateManager.state.value.phase} exception=${t::class.simpleName}: ${t.message}"
            )
            // Failure and close both mark the connection down and schedule a retry unless
            // disconnect was called.
            connectionState.set(ConnectionState.DISCONNECTED)
            stateManager.setConnected(false)
            stateManager.setConnectionQuality(ConnectionQuality.DISCONNECTED)
            onError?.invoke(t.message ?: "Connection failed")
            if (!isManuallyDisconnected.get()) scheduleReconnect()
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logger.warn("WebSocket onClosing: code=$code reason='$reason' room=${currentRoomId.get()}")
            // Answers the server's close with a normal close; OkHttp then reports onClosed.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // Standard WebSocket close codes, mapped to names only for the log line.
            val codeDesc = when (code) {
                1000 -> "normal_closure"
                1001 -> "going_away"
                1002 -> "protocol_error"
                1003 -> "unsupported_data"
                1005 -> "no_status_received"
                1006 -> "abnormal_closure_no_close_frame"
                1008 -> "policy_violation"
                1009 -> "message_too_big"
                1011 -> "server_error"
                1012 -> "server_restart"
                1013 -> "server_overload"
                1015 -> "tls_handshake_failed"
                else -> "unknown_code"
            }
            Logger.warn("WS CLOSED: code=$code ($codeDesc) reason='$reason' room=${currentRoomId.get()} gamePhase=${stateManager.state.value.phase}")
            connectionState.set(ConnectionState.DISCONNECTED)
            stateManager.setConnected(false)
            stateManager.setConnectionQuality(ConnectionQuality.DISCONNECTED)
            onDisconnected?.invoke(reason)
            if (!isManuallyDisconnected.get()) scheduleReconnect()
        }
    }

    private fun scheduleReconnect() {
        // Up to 15 attempts; once the count passes 15, onError is reported and no retry is
        // scheduled.
        val attempt = reconnectAttempt.incrementAndGet()
        if (attempt > 15) {
            Logger.warn("WS RECONNECT EXHAUSTED: attempts=$attempt room=${currentRoomId.get()} phase=${stateManager.state.value.phase}")
            onError?.invoke("Connection lost. Please restart the game.")
            return
        }
        // The delay index is attempt-1, clamped to the last entry of reconnectDelays, so later
        // attempts all reuse the last delay.
        val delayIdx = (attempt - 1).coerceAtMost(ButtonStyle.reconnectDelays.size - 1)
        val delay    = ButtonStyle.reconnectDelays[delayIdx]
        Logger.warn("WS RECONNECT: attempt=$attempt/15 delay=${delay}ms room=${currentRoomId.get()}")
        connectionState.set(ConnectionState.RECONNECTING)
        stateManager.setReconnecting(true)
        reconnectJob = scope.launch {
            kotlinx.coroutines.delay(delay)
            // Checked again after the delay, so a disconnect during the wait prevents the
            // reconnect. connect also cancels this job.
            if (!isManuallyDisconnected.get()) {
                currentRoomId.get()?.let { doConnect(it) }
            }
        }
    }

    fun disconnect() {
        Logger.debug("Manual disconnect requested")
        // The manual flag is set before cleanup, so the onClosed caused by closing does not
        // schedule a reconnect.
        isManuallyDisconnected.set(true)
        cleanup()
    }

    private fun cleanup() {
        stopPing()
        // Cancelling the scope stops the ping loop, the watchdogs, the triple-six flush and any
        // pending retry. The fresh scope lets later connects launch coroutines again. onEmoji,
        // onBoardInitReceived and onVoiceSignal are kept; the other callbacks are cleared and must
        // be set again.
        scope.cancel()
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        sessionKey = null
        offlineQueue.clear()
        webSocket?.close(code = 1000, reason = "Manual disconnect")
        webSocket = null
        connectionState.set(ConnectionState.DISCONNECTED)
        stateManager.setConnected(false)
        stateManager.setConnectionQuality(ConnectionQuality.DISCONNECTED)
        onConnected = null
        onDisconnected = null
        onError = null
        onAnimationStart = null
        onKillTriggered = null
    }

    fun isConnected(): Boolean = connectionState.get() == ConnectionState.CONNECTED

    fun getLatency(): Long = latencyMs.get()

    @Volatile
    @set:JvmName("putOnEmoji")
    var onEmoji: ((EmojiReaction) -> Unit)? = null

    override fun setOnEmoji(listener: ((EmojiReaction) -> Unit)?) {
        onEmoji = listener
    }
    /**
     * These callbacks are invoked on the thread of the event that raises them: the OkHttp listener
     * for socket events, or the caller of connect for a failed connect attempt.
     */
    var onConnected: (() -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onDisconnected: ((String) -> Unit)? = null
    var onAnimationStart: ((AnimatingPawn) -> Unit)? = null
    var onBoardInitReceived: (() -> Unit)? = null
    var onKillTriggered: (() -> Unit)? = null
    var onVoiceSignal: ((event: String, data: JSONObject) -> Unit)? = null
}
