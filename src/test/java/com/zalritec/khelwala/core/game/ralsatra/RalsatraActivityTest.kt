package com.zalritec.khelwala.core.game.ralsatra

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.auth2.PreferencesTokenProvider
import app.dradato.RalsatraPhase
import app.ralsatra.BoardConstants2
import app.ralsatra.CoinStatus
import app.ralsatra.RalsatraState
import app.ralsatra.ShotPhysics
import app.ralsatra.ui.RalsatraScreen
import app.testing.screenRule
import app.ui.theme.AppTheme
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * The carrom game activity, started with the intent its launcher (the route's content, app/ralsatra/ui's RalsatraScreen
 * with RalsatraViewModel built as the app builds it) makes, on the stand-in of libGDX's Android backend: a finger on
 * its view goes through the screen's input handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-xxxhdpi", instrumentedPackages = ["app.", "game.", "com.zalritec.", "standin."])
abstract class RalsatraTestBase {
    @get:Rule
    val rule = screenRule()

    protected val app = StandInApp()
    private val controllers = mutableListOf<ActivityController<RalsatraActivity>>()
    private val models = mutableListOf<RalsatraViewModel>()

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        models.forEach { it.viewModelScope.cancel() }
        idle(100)
        app.shutdown()
    }

    protected fun idle(ms: Long = 50) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Waits on the main looper's clock, letting the shots' simulations and the sockets run on their threads ([sleepMs]
     * of real time a step, for what a socket brings).
     */
    protected fun await(what: String, steps: Int = 2000, sleepMs: Long = 2, condition: () -> Boolean) {
        repeat(steps) {
            if (condition()) return
            idle(50)
            Thread.sleep(sleepMs)
        }
        error("Timed out waiting for $what")
    }

    /** The route's back and create-room callbacks, as the launcher called them. */
    protected var backs = 0
    protected val routed = mutableListOf<Any?>()

    /** The intent the route's content launches for the route's arguments [args]. */
    protected fun launched(vararg args: Pair<String, Any?>): Intent {
        val vm = RalsatraViewModel(SavedStateHandle(mapOf(*args)), app.prefs, PreferencesTokenProvider(app.prefs)).also { models += it }
        rule.setContent { AppTheme { RalsatraScreen(onBack = { backs++ }, onNavigateToFriends = { routed += it }, viewModel = vm) } }
        var intent: Intent? = null
        await("the launcher to start the game") {
            rule.waitForIdle()
            intent = shadowOf(rule.activity).nextStartedActivityForResult?.intent
            intent != null
        }
        return intent!!
    }

    /** The game's result handed back to the launcher, as the system would on its finish. */
    protected fun returnToLauncher(launch: Intent, game: RalsatraActivity) {
        shadowOf(rule.activity).receiveResult(launch, shadowOf(game).resultCode, shadowOf(game).resultIntent)
        rule.waitForIdle()
    }

    /** Clicks the view showing [text] under [view]. */
    protected fun clickText(view: android.view.View, text: String): Boolean = when {
        view is android.widget.TextView && view.text.toString() == text -> view.performClick().let { true }
        view is android.view.ViewGroup -> (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
        else -> false
    }

    protected fun start(intent: Intent): RalsatraActivity =
        Robolectric.buildActivity(RalsatraActivity::class.java, intent).also { controllers += it }.setup().get()

    protected fun RalsatraActivity.ui() = session.state.value

    /** The game on and the local player's turn to shoot. */
    protected fun awaitMyTurn(activity: RalsatraActivity) =
        await("my turn") { activity.ui().phase == RalsatraPhase.PLAYING && activity.ui().isAiReady() && !activity.game.board.cornerX.isNaN() }

    /**
     * A finger on the striker, pulled back from [angle] (16-bit turns, board coordinates) far enough for [power], and
     * let go: the shot the screen aims.
     */
    protected fun pullAndRelease(activity: RalsatraActivity, angle: Int, power: Int) {
        val game = activity.game
        val striker = ShotPhysics.cushionPoint(activity.ui().game!!, activity.ui().strikerPos)
        val sx = striker[0] / 65536f
        val sy = striker[1] / 65536f
        val rad = angle * 2 * PI / 65536
        val pull = power / 1000f * 165f
        val from = viewPoint(activity, sx, sy)
        val to = viewPoint(activity, sx - (cos(rad) * pull).toFloat(), sy - (sin(rad) * pull).toFloat())
        val now = SystemClock.uptimeMillis()
        val view = game.activity.root.getChildAt(0)
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.first, from.second, 0))
        for (step in 1..4) {
            val x = from.first + (to.first - from.first) * step / 4
            val y = from.second + (to.second - from.second) * step / 4
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20L * step, MotionEvent.ACTION_MOVE, x, y, 0))
            idle(20)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to.first, to.second, 0))
        idle(20)
    }

    /** The view's pixel (y down, whole pixels as the backend reads them) of the board point ([x], [y]). */
    private fun viewPoint(activity: RalsatraActivity, x: Float, y: Float): Pair<Float, Float> {
        val out = FloatArray(2)
        activity.game.layout.toScreenCoords(out, x, y)
        val view = activity.root.getChildAt(0)
        return Math.round(out[0]).toFloat() to Math.round(view.height - out[1]).toFloat()
    }

    /** The 16-bit direction from the striker at baseline position 0 of seat 0 to the board point ([x], [y]). */
    protected fun angleFromStriker(start: RalsatraState, x: Double, y: Double): Int {
        val striker = ShotPhysics.cushionPoint(start, 0)
        return ((atan2(y - striker[1] / 65536.0, x - striker[0] / 65536.0) / (2 * PI) * 65536).toInt() + 65536) % 65536
    }

    /** [start] with coin [index] on the line from seat 0's striker (position 0) to the top-left pocket, 70% of the way. */
    protected fun coinInLine(start: RalsatraState, index: Int): RalsatraState {
        val striker = ShotPhysics.cushionPoint(start, 0)
        val xs = start.pocketedAt.copyOf()
        val ys = start.pieceTimes.copyOf()
        xs[index] = striker[0] + (BoardConstants2.cornerX[0] - striker[0]) * 7 / 10
        ys[index] = striker[1] + (BoardConstants2.cornerY[0] - striker[1]) * 7 / 10
        return RalsatraState(start.moveCount, xs, ys, BooleanArray(19), 0, CoinStatus.ON_BOARD, -1, -1, start.shot)
    }
}
