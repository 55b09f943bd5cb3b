package com.zalritec.khelwala.core.game.ralsatra

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.dispatch.UiTask
import app.dradato.GameMode2
import app.dradato.GameSession
import app.dradato.RalsatraRoomSession
import app.dradato.RalsatraSeat
import app.dradato.RalsatraUi
import app.dradato.RalsatraViewModel2
import app.ralsatra.Difficulty
import app.chess.HttpClientProvider
import app.ralsatra.RalsatraActivityAction
import app.ralsatra.RalsatraActivityRunnable
import app.ralsatra.RalsatraActivityTask
import app.ralsatra.RalsatraScreen
import app.ralsatra.collectRalsatraState
import app.ralsatra.setupVoice
import app.game.addMicButton
import app.game.addTopBanner
import app.game.addReactions
import app.game.showMic
import app.game.showNotice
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
import voice.VoiceManager

/**
 * The carrom game: [RalsatraScreen] drawn by libGDX over the session the intent asks for ([GameSession] against the
 * computer or at one device, [RalsatraRoomSession] online), and the Android views over the board (the cover that
 * fades once the board is drawn, the notice line, the mic button of online games with voice, the results dialog).
 *
 * Started with the extras the launcher (app/ralsatra/ui) puts: ralsatra_mode (ai, pass or online), ralsatra_user_id,
 * ralsatra_name, ralsatra_avatar, ralsatra_difficulty, ralsatra_seats ("name~0|name~1", ~1 for a computer),
 * ralsatra_token, ralsatra_room and ralsatra_voice. Its result carries ralsatra_play_again_online.
 */
class RalsatraActivity : AndroidApplication() {
    lateinit var session: RalsatraViewModel2
    lateinit var game: RalsatraScreen
    lateinit var feedback: FeedbackManager
    lateinit var mode: GameMode2
    lateinit var root: FrameLayout

    var userId: String = ""
    var token: String = ""
    var guide: GameGuide? = null
    var overlayView: View? = null
    var resultsDialog: ResultsDialog? = null
    var onlineRoom: VoiceManager? = null
    /** The power bar's label. */
    var powerText: String = ""

    var startTime = 0L
    val matchStartedAt: Long get() = startTime
    var pendingFlag = false
    var resultRecorded = false

    var noticeView: TextView? = null
    private var micButton: TextView? = null
    private val hideNotice = Runnable { noticeView?.animate()?.alpha(0f)?.setDuration(220L)?.start() }
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = System.currentTimeMillis()
        userId = intent.getStringExtra("ralsatra_user_id") ?: "local-1"
        token = intent.getStringExtra("ralsatra_token").orEmpty()
        val name = intent.getStringExtra("ralsatra_name") ?: "You"
        val avatar = intent.getStringExtra("ralsatra_avatar")
        val voice = intent.getBooleanExtra("ralsatra_voice", false)
        powerText = localizedContext().getString(R.string.carrom_power)

        session = when (intent.getStringExtra("ralsatra_mode")) {
            "online" -> {
                mode = GameMode2.ONLINE
                RalsatraRoomSession(scope, HttpClientProvider.CLIENT_PROVIDER() as okhttp3.OkHttpClient, token, intent.getStringExtra("ralsatra_room").orEmpty(), userId)
            }
            "pass" -> {
                mode = GameMode2.PASS_AND_PLAY
                GameSession(scope, mode, seatsOf(intent.getStringExtra("ralsatra_seats"), avatar), Difficulty.MEDIUM)
            }
            else -> {
                mode = GameMode2.VS_COMPUTER
                val difficulty = runCatching { Difficulty.valueOf(intent.getStringExtra("ralsatra_difficulty")!!) }
                    .getOrDefault(Difficulty.MEDIUM)
                val seats = listOf(
                    RalsatraSeat(userId, name, avatar, isLocal = true),
                    RalsatraSeat("computer", getString(R.string.seat_computer, 1), null, isComputer = true, isLocal = true),
                )
                GameSession(scope, mode, seats, difficulty)
            }
        }

        feedback = FeedbackManager(this)
        game = RalsatraScreen(session.state, feedback, this, mode != GameMode2.PASS_AND_PLAY)
        root = FrameLayout(this)
        root.addView(initializeForView(game, AndroidApplicationConfiguration()))
        overlayView = View(this).apply { setBackgroundColor(Color.rgb(0x1C, 0x1A, 0x33)) }
        root.addView(overlayView)
        noticeView = addTopBanner(root)
        (session as? RalsatraRoomSession)?.let { addReactions(this, root, it, userId) }
        if (voice) micButton = addMicButton(this, root, 1)
        setContentView(root)

        val guideDone = getSharedPreferences("kw_game_guide", Context.MODE_PRIVATE).getBoolean("first_game_guide_done", false)
        if (!guideDone) guide = RalsatraActivityAction(this, 0)() as GameGuide

        scope.launch { collectRalsatraState(this@RalsatraActivity) }
        val online = session
        if (online is RalsatraRoomSession && voice) scope.launch { setupVoice(this@RalsatraActivity, online) }
    }

    fun localizedContext(): Context = app.util.ActivityHelper.localizedContext(this)

    @get:JvmName("appContextValue")
    val appContext: Context get() = localizedContext()

    fun getAppContext(): Context = appContext

    /** Shows [message] over the board for two seconds. */
    fun showMessage(message: String) {
        noticeView?.showNotice(message, hideNotice, 2_000L)
    }

    /** The board is drawn: the cover fades and the game starts. */
    fun onFirstFrameRendered() {
        RalsatraActivityTask(this, 0).run()
        RalsatraActivityTask(this, 2).run()
        guide?.advance(1)
    }

    /** The striker slid to [power] (0..10000 along the baseline). */
    fun onPowerChanged(power: Int) = RalsatraActivityRunnable(this, power, 0).run()

    /** The turn hint: 1 while the local player may shoot. */
    fun setTurnIndicatorVisible(code: Int) {
        if (code == 1) guide?.advance(2)
    }

    /** The game ended: the results dialog, and offline the result recorded. */
    fun onGameOver(ui: RalsatraUi, state: GameState) = UiTask(this, ui, state, 2).run()

    /** The mic button follows the voice session (voice comes with the chess step's shared parts). */
    fun updateMicButton() = showMic(micButton, onlineRoom)

    fun runDeferred() = updateMicButton()

    @Deprecated("The game's own BACK handling")
    override fun onBackPressed() {
        game.finishGame()
    }

    override fun onDestroy() {
        onlineRoom?.stop()
        onlineRoom = null
        guide?.dismiss()
        resultsDialog?.dialog?.dismiss()
        session.onStateChanged()
        scope.cancel()
        super.onDestroy()
    }

    /** The pass and play seats ("name~0|name~1"); the first human gets [avatar]. */
    private fun seatsOf(seats: String?, avatar: String?): List<RalsatraSeat> {
        val parsed = seats.orEmpty().split('|').filter { it.isNotBlank() }.mapIndexed { i, seat ->
            val computer = seat.endsWith("~1")
            RalsatraSeat("seat-$i", seat.substringBeforeLast('~'), if (i == 0) avatar else null, isComputer = computer, isLocal = true)
        }
        return if (parsed.size >= 2) parsed else listOf(
            RalsatraSeat("seat-0", getString(R.string.player_fallback_name) + " 1", avatar, isLocal = true),
            RalsatraSeat("seat-1", getString(R.string.player_fallback_name) + " 2", null, isLocal = true),
        )
    }
}
