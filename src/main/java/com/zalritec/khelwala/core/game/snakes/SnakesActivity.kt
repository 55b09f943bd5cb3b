package com.zalritec.khelwala.core.game.snakes

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.game.screen.GameScreen
import app.game.screen.HttpClientFactory
import app.game.screen.SessionCollector
import app.game.screen.SnakesActivityRunnable
import app.game.screen.TurnTimeoutLoader
import app.game.screen.VoiceInitializer
import app.game.addMicButton
import app.game.addTopBanner
import app.game.addReactions
import app.game.showMic
import app.game.showNotice
import app.game.screen.showSnakesResults
import app.game3.ConnectionMode
import app.game3.GameRoom2
import app.game3.GameRoomClient
import app.game3.Phase
import app.game3.SnakesSeat
import app.game3.UiState
import app.session.AbstractSessionController
import app.ui.GameGuide
import app.ui.ResultsDialog
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.state.GameState
import game.feedback.FeedbackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import voice.VoiceManager

/**
 * Snakes and ladders: [GameScreen] drawn by libGDX over a session, the local engine [GameRoom2] (vs computer, pass and
 * play) or the server's room through [GameRoomClient] (online), with the Android views over the board (the hint line,
 * the results dialog, the first game's walkthrough).
 *
 * Started with the extras the snakes screen puts: snakes_mode (ai, pass or online), snakes_seats ("name~1|name~0", ~1
 * for a computer), snakes_name, snakes_avatar, snakes_user_id, snakes_token, snakes_room, snakes_voice. Its result is
 * RESULT_OK when the results' leave button closes it, with snakes_play_again_online for an online rematch, and
 * RESULT_CANCELED when the player leaves the game.
 */
class SnakesActivity : AndroidApplication() {
    lateinit var game: GameScreen
    lateinit var session: AbstractSessionController
    lateinit var mode: ConnectionMode
    var token: String = ""
    var userId: String = ""
    var onlineRoom: String? = null
    var voiceSession: VoiceManager? = null
    val viewContext: Context get() = this
    val appContext: Context get() = applicationContext
    var hintView: TextView? = null
    var guide: GameGuide? = null
    var resultsDialog: ResultsDialog? = null
    var resultRecorded = false
    var matchStartedAt = 0L

    /** The game's start and whether its result is recorded, under the names play again resets them by. */
    var startTime: Long
        get() = matchStartedAt
        set(value) { matchStartedAt = value }
    var stateFlag: Boolean
        get() = resultRecorded
        set(value) { resultRecorded = value }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = System.currentTimeMillis()
        userId = intent.getStringExtra("snakes_user_id") ?: "local-1"
        token = intent.getStringExtra("snakes_token").orEmpty()
        mode = when (intent.getStringExtra("snakes_mode")) {
            "online" -> ConnectionMode.ONLINE
            "pass" -> ConnectionMode.PASS_AND_PLAY
            else -> ConnectionMode.VS_COMPUTER
        }
        session = if (mode == ConnectionMode.ONLINE) {
            onlineRoom = intent.getStringExtra("snakes_room").orEmpty()
            GameRoomClient(scope, HttpClientFactory.HTTP_CLIENT.invoke() as OkHttpClient, token, onlineRoom!!, userId)
        } else {
            val seconds = getSharedPreferences("kw_snakes", Context.MODE_PRIVATE).getFloat("turn_seconds", DEFAULT_TURN_SECONDS)
            GameRoom2(scope, mode, ArrayList(seats()), seconds.toDouble())
        }
        // Online turns and vs-computer turns run on a clock; pass and play waits for each person.
        game = GameScreen(session.uiState, FeedbackManager(this), this, mode != ConnectionMode.PASS_AND_PLAY)
        game.musicEnabled = getSharedPreferences("kw_game_sound", Context.MODE_PRIVATE).getBoolean("on", true)
        game.exitTitle = getString(R.string.exit_app_title)
        game.exitMessage = getString(R.string.forfeit_sheet_text_self)

        val root = FrameLayout(this)
        root.addView(initializeForView(game, AndroidApplicationConfiguration()))
        hintView = addTopBanner(root)
        (session as? GameRoomClient)?.let { addReactions(this, root, it, userId) }
        if (intent.getBooleanExtra("snakes_voice", false)) micButton = addMicButton(this, root, 2)
        setContentView(root)

        val guideDone = getSharedPreferences("kw_game_guide", Context.MODE_PRIVATE).getBoolean("first_game_guide_done", false)
        if (!guideDone) guide = GameGuide(this, root, false, true, onDone = { guide = null })

        scope.launch { SessionCollector(this@SnakesActivity).invoke() }
        if (mode == ConnectionMode.VS_COMPUTER) scope.launch { TurnTimeoutLoader(this@SnakesActivity).invoke() }
        val client = session as? GameRoomClient
        if (client != null && intent.getBooleanExtra("snakes_voice", false)) {
            scope.launch { VoiceInitializer(this@SnakesActivity, client).invoke() }
        }
    }

    /** The seats of a local game: the player and the computers (vs computer), or the named seats (pass and play). */
    private fun seats(): List<SnakesSeat> {
        val listed = intent.getStringExtra("snakes_seats").orEmpty().split('|').filter { it.isNotBlank() }
            .map { it.substringBeforeLast('~') to it.endsWith("~1") }
        val avatar = intent.getStringExtra("snakes_avatar")
        return if (mode == ConnectionMode.PASS_AND_PLAY) {
            listed.mapIndexed { i, (name, computer) ->
                SnakesSeat("seat-$i", name, if (i == 0) avatar else null, isComputer = computer, isLocal = true)
            }
        } else {
            val me = SnakesSeat(userId, intent.getStringExtra("snakes_name") ?: "You", avatar, isLocal = true)
            listOf(me) + listed.mapIndexed { i, (name, _) ->
                SnakesSeat("cpu-${i + 1}", name, null, isComputer = true, isLocal = true)
            }
        }
    }

    fun localizedContext(): Context = this

    /** Shows [text] on the hint line over the board for a moment. */
    fun showHint(text: String) {
        hintView?.showNotice(text, hideHint, 1800L)
    }

    fun showMessage(text: String) = showHint(text)

    private val hideHint = SnakesActivityRunnable(this, 1)

    private var micButton: TextView? = null

    /** The mic button follows the voice session: off until it is set up, dimmed while muted. */
    fun updateMicButton() = showMic(micButton, voiceSession)

    /** The game screen's word that the game is over and every pawn has landed: the results, recorded once. */
    fun onGameFinished(ui: UiState, gs: GameState) {
        showSnakesResults(this, ui, gs)
    }

    /** The hand hint's turn changes, heard only while the screen's notifyOnTurn is set. */
    fun onTurnChanged(myTurn: Boolean) {
        if (!myTurn) hintView?.alpha = 0f
    }

    /** The first frames are drawn: the local game starts (the online room starts when its players have joined). */
    fun onStartupComplete() {
        runOnUiThread(SnakesActivityRunnable(this, 3))
    }

    @Deprecated("The game's own BACK handling")
    override fun onBackPressed() {
        val phase = session.uiState.value.phase
        if (phase == Phase.FINISHED || phase == Phase.ERROR) SnakesActivityRunnable(this, 4).run() else game.requestExit()
    }

    override fun onDestroy() {
        voiceSession?.stop()
        voiceSession = null
        guide?.dismiss()
        resultsDialog?.dialog?.dismiss()
        session.release()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /** Starts the same game anew (SnakesActivityAction kind 0), as the Ludo activity's restartGame does. */
        @JvmStatic
        fun start(activity: SnakesActivity): Any {
            activity.session.release()
            activity.startActivity(android.content.Intent(activity.intent))
            activity.finish()
            return Unit
        }

        /** The turn time of a local game until the game config's arrives (GameRoom2's own example). */
        const val DEFAULT_TURN_SECONDS = 30f
    }
}
