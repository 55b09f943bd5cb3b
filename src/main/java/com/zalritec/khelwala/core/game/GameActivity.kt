package com.zalritec.khelwala.core.game

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import app.game.BoardInitCallback
import app.game.DisconnectLogger
import app.game.GameEventCallback
import app.game.GameEventHandler
import app.game.LudoGame
import app.game.StateObserverCoroutine
import app.game2.OfflineRooms
import app.ui.GameGuide
import app.ui.ResultsDialog
import app.ui.game.GameOverLambda
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.network.GameWebSocket
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameSideEffectHandler
import com.zalritec.khelwala.core.game.state.GameStateManager
import com.zalritec.khelwala.core.game.state.GameViewModel
import com.zalritec.khelwala.core.network.di.NetworkModule
import game.feedback.FeedbackManager
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import voice.VoiceManager
import app.game.VoiceSessionStarter
import app.game.addMicButton
import app.game.addTopBanner
import app.game.addReactions
import app.game.showMic
import kotlin.jvm.internal.Ref

/**
 * The Ludo game: [LudoGame] drawn by libGDX, [GameWebSocket] to the room (the server's, or an offline room's in-process
 * socket for vs computer and pass and play), and the Android views over the board (the fade-in cover, the pass and play
 * turn banner, the results dialog, the first game's walkthrough, the mic button of online games).
 *
 * Started with the extras [createGameIntent] and home's launchAiGame put: room_id, game_id, auth_token, user_id,
 * ws_url, voice_enabled, pass_and_play, is_ai_game, ai_players_json, player_count, current_turn. Its result carries
 * winner, isWinner and rankings.
 */
class GameActivity : AndroidApplication() {
    lateinit var ludoGame: LudoGame
    lateinit var webSocket: GameWebSocket
    lateinit var stateManager: GameStateManager
    lateinit var feedbackManager: FeedbackManager
    lateinit var gameViewModel: GameViewModel

    /** Plays the view model's clock tick and stops it, for as long as the activity lives. */
    lateinit var sideEffects: GameSideEffectHandler
    var voiceManager: VoiceManager? = null

    var userId: String = ""
    var authToken: String = ""
    var roomId: String = ""
    var gameId: String = ""

    /** A server's room: voice and reactions, and rematch in the results. */
    var isOnline = false
    /** An offline room (vs computer, pass and play): its result is recorded for sync. */
    var isFullyLocalRoom = false
    /** Pass and play: more than one person on this device. */
    var isLocalGame = false
    var resultRecorded = false
    var startTime = 0L
    private var voiceEnabled = false

    /** The cover that fades out once the board is drawn. */
    var fadeView: View? = null
    var guide: GameGuide? = null
    var resultsDialog: ResultsDialog? = null
    var turnBanner: TextView? = null
    val hideTurnBanner = Runnable { turnBanner?.animate()?.alpha(0f)?.setDuration(220L)?.start() }
    private var micButton: TextView? = null
    private lateinit var root: FrameLayout

    // The board handshake: board_init heard, the board drawn, board_loaded sent.
    private val boardInit = Ref.BooleanRef()
    private val boardDrawn = Ref.BooleanRef()
    private val boardLoadedSent = Ref.BooleanRef()
    private var gameOverHandled = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = System.currentTimeMillis()
        roomId = intent.getStringExtra("room_id").orEmpty()
        gameId = intent.getStringExtra("game_id") ?: roomId
        authToken = intent.getStringExtra("auth_token").orEmpty()
        userId = intent.getStringExtra("user_id").orEmpty()
        voiceEnabled = intent.getBooleanExtra("voice_enabled", false)
        val wsUrl = NetworkModule.hostUrl(intent.getStringExtra("ws_url") ?: NetworkModule.baseUrl)
        val seats = seatsOf(intent.getStringExtra("ai_players_json"))
        isFullyLocalRoom = OfflineRooms.isOfflineRoom(roomId)
        isOnline = !isFullyLocalRoom
        isLocalGame = intent.getBooleanExtra("pass_and_play", false) || isFullyLocalRoom && seats.count { !it } > 1
        val playerCount = intent.getIntExtra("player_count", seats.size.takeIf { it > 0 } ?: 2)

        stateManager = GameStateManager()
        gameViewModel = GameViewModel()
        feedbackManager = FeedbackManager(this)
        webSocket = GameWebSocket(stateManager, gameViewModel, wsUrl, authToken)
        stateManager.initializeRoom(roomId, gameId, if (playerCount > 2) GameMode.FOUR_PLAYER else GameMode.TWO_PLAYER, userId)
        if (isLocalGame) stateManager.enablePassAndPlay(0)
        gameViewModel.connectStateManager(stateManager)
        sideEffects = GameSideEffectHandler(feedbackManager, gameViewModel).also { it.start() }

        ludoGame = LudoGame(
            stateManager,
            feedbackManager,
            null,
            GameEventCallback(this, 9),
            GameEventCallback(this, 4),
            { stateManager.getCurrentState().selectedPawn?.let { GameEventHandler(this, 5).invoke(it) } },
            GameEventCallback(this, 2),
            GameEventCallback(this, 7),
            GameEventCallback(this, 9),
        )
        ludoGame.exitTitle = getString(R.string.exit_app_title)
        ludoGame.exitMessage = getString(R.string.forfeit_sheet_text_self)
        ludoGame.onBoardReady = BoardInitCallback(boardDrawn, this, boardInit, boardLoadedSent, 1)

        webSocket.onConnected = GameEventCallback(this, 0)
        webSocket.onError = { message -> GameEventHandler(this, 2).invoke(message) }
        webSocket.onDisconnected = DisconnectLogger
        webSocket.onAnimationStart = { pawn -> GameEventHandler(this, 3).invoke(pawn) }
        webSocket.onBoardInitReceived = BoardInitCallback(boardInit, this, boardDrawn, boardLoadedSent, 0)

        root = FrameLayout(this)
        root.addView(initializeForView(ludoGame, AndroidApplicationConfiguration()))
        fadeView = View(this).apply { setBackgroundColor(Color.rgb(0x1C, 0x1A, 0x33)) }
        root.addView(fadeView)
        turnBanner = addTopBanner(root)
        if (isOnline) addReactions(this, root, webSocket, userId)
        if (voiceEnabled && isOnline) micButton = addMicButton(this, root, 0)
        setContentView(root)

        val guideDone = getSharedPreferences("kw_game_guide", Context.MODE_PRIVATE).getBoolean("first_game_guide_done", false)
        if (!guideDone) guide = GameGuide(this, root, false, true, onDone = { guide = null })

        // The turn banner is pass and play's: there the phone goes from player to player.
        if (isLocalGame) scope.launch { StateObserverCoroutine(this@GameActivity).observe() }
        scope.launch {
            stateManager.state.collect { state ->
                if (state.phase == GamePhase.FINISHED && state.showResultsPopup && !gameOverHandled) {
                    gameOverHandled = true
                    GameOverLambda(this@GameActivity, 5).invoke(state.winner ?: -1, state.rankings)
                    GameEventHandler(this@GameActivity, 0).invoke(state)
                }
            }
        }
        // The room's events draw on the game's overlays, so the socket opens once the game is created.
        postRunnable { webSocket.connect(roomId) }
        // An online room with voice starts its voice chat (the TURN server fetched first).
        if (voiceEnabled && isOnline) scope.launch { VoiceSessionStarter(this@GameActivity).start() }
    }

    /** Hides the cover over the board. */
    fun hideOverlay() {
        fadeView?.visibility = View.GONE
    }

    /** The mic button follows the voice session (voice comes with the chess step's shared parts). */
    fun refreshMicUi() = showMic(micButton, voiceManager)

    fun updateVoiceUi() = runOnUiThread { refreshMicUi() }

    /** The other people in the room, whom voice calls. */
    fun voicePeerIds(): List<String> = stateManager.getCurrentState().players.filter { !it.isAI && it.id != userId }.map { it.id }

    fun sendVoiceSignal(type: String, to: String?, payload: JSONObject) {
        val data = JSONObject(payload.toString())
        if (to != null) data.put("to", to)
        webSocket.sendVoiceSignal(type, data)
    }

    /** The voice chat's signal, its payload written out. */
    fun sendVoiceSignal(type: String, to: String, payload: String) = sendVoiceSignal(type, to.ifEmpty { null }, JSONObject(payload))

    @Deprecated("The game's own BACK handling")
    override fun onBackPressed() {
        ludoGame.onBackRequested()
    }

    override fun onDestroy() {
        voiceManager?.stop()
        voiceManager = null
        guide?.dismiss()
        resultsDialog?.dialog?.dismiss()
        webSocket.disconnect()
        sideEffects.dispose()
        scope.cancel()
        stateManager.destroy()
        super.onDestroy()
    }

    /** Whether each seat of [json] (ai_players_json) is the computer's. */
    private fun seatsOf(json: String?): List<Boolean> = try {
        val array = JSONArray(json ?: "[]")
        (0 until array.length()).map { array.getJSONObject(it).optBoolean("isAI", false) }
    } catch (e: Exception) {
        Logger.warn("Bad ai_players_json: ${e.message}")
        emptyList()
    }

    companion object {
        /** Plays again: the same room's intent, started anew. */
        @JvmStatic
        fun restartGame(activity: GameActivity) {
            activity.webSocket.disconnect()
            activity.startActivity(Intent(activity.intent))
            activity.finish()
        }

        /** Once the board is drawn and board_init heard, tells the room the board is loaded and counts down. */
        @JvmStatic
        fun checkBoardReady(activity: GameActivity, first: Ref.BooleanRef, second: Ref.BooleanRef, sent: Ref.BooleanRef) {
            if (!first.element || !second.element || sent.element) return
            sent.element = true
            activity.webSocket.sendBoardLoaded()
            activity.webSocket.sendReady()
            activity.stateManager.startCountdown()
            activity.runOnUiThread(app.game.ActivityTask(activity, 0))
            activity.guide?.advance(1)
        }

        /** Asks the room for its state again. */
        @JvmStatic
        fun syncGameUi(activity: GameActivity) {
            activity.webSocket.requestStateSync()
        }

        @JvmStatic
        fun createGameIntent(
            context: Context, roomId: String, gameId: String, token: String?, userId: String?, aiPlayersJson: String?,
            playerCount: Int, currentTurn: Int, voiceEnabled: Boolean,
        ): Intent = app.util2.createGameIntent(context, roomId, gameId, token, userId, aiPlayersJson, playerCount, currentTurn, voiceEnabled)
    }
}
