// UiTask's kinds that are decompiled copies of library code R8 had merged into it (emoji2's font loader, retrofit's
// callbacks, Crashlytics' custom keys) and the kinds of the carrom (2) and snakes (6) results and the View reaction
// picker's bubble (3), moved out of app/dispatch/UiTask.kt: the libraries are on the class path, and kinds 2, 3 and 6
// go back with their parts. Not built (out-of-build.txt).
// Kind 2, the carrom results, is back in UiTask with the carrom game activity.
import A1.s_2
import E.j_2
import app.util2.a_2
import a0.l_2
import a0.r_2
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.core.view.c0_2
import app.dradato.RalsatraUi
import app.dradato.GameMode2
import app.ralsatra.RalsatraActivityAction
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.core.game.state.GameState
import reaction.EmojiReaction
import app.helpers.d_2
import offline.OfflineResultRecorder
import emoji.picker.EmojiPanel
import app.game3.ConnectionMode
import snakes.SnakesUi
import app.game.screen.SnakesActivityAction
import w4.M_2
import w4.f_2
import w4.m_2
import app.firebase.p_2
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor
            /**
             * The font-provider lookup and any failure after it fall into the same catch, so every
             * error reaches callback.u once and then shuts down the executor passed in with the
             * task.
             */
            1 -> {
                val loader = target as k
                val callback = payload as d_2
                val executor = view as ThreadPoolExecutor
                try {
                    val config = a_2.m(loader.a)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val repo = config.a as r_2
                    // The executor is stored under repo.d's lock before config.a.a is called, so
                    // it is already in place when the load starts.
                    synchronized(repo.d) { repo.f = executor }
                    config.a.a(l_2(callback, executor))
                } catch (throwable: Throwable) {
                    callback.u(throwable)
                    executor.shutdown()
                }
            }
            3 -> {
                val panel = target as EmojiPanel
                val pill = payload as FrameLayout
                val reaction = view as EmojiReaction
                val playerId = reaction.playerId
                // A pill with no parent has been taken off the panel, so it gets no placement and
                // no animation.
                if (pill.parent != null) {
                    val pillWidth = pill.width.toFloat()
                    val pillHeight = pill.height.toFloat()
                    val panelWidth = panel.container.width.toFloat()
                    val panelHeight = panel.container.height.toFloat()
                    // Any exception from the anchor lookup counts as no anchor, and the centred
                    // fallback placement is used instead.
                    val anchor = try {
                        panel.anchorLookup.invoke(playerId)
                    } catch (e: Exception) {
                        null
                    }
                    // Without an anchor, centre horizontally and place near the own or the other side.
                    val (anchorX, anchorY) = if (anchor != null && anchor.size >= 3) {
                        Pair(
                            anchor[0],
                            panelHeight - anchor[1] - anchor[2] / 2f,
                        )
                    } else {
                        Pair(panelWidth / 2f, panelHeight * if (playerId == panel.selfId) 0.80f else 0.20f)
                    }
                    // The upper bound is raised to at least 0, so a pill wider or taller than the
                    // panel is pinned to the left or top edge instead of giving coerceIn an empty
                    // range.
                    pill.x = (anchorX - pillWidth / 2f).coerceIn(0f, (panelWidth - pillWidth).coerceAtLeast(0f))
                    pill.y = (anchorY - pillHeight).coerceIn(0f, (panelHeight - pillHeight).coerceAtLeast(0f))
                    // With the pivot at the bottom centre, the 0.3-to-1 pop grows upward from the
                    // anchor point.
                    pill.pivotX = pillWidth / 2f
                    pill.pivotY = pillHeight
                    pill.scaleX = 0.3f
                    pill.scaleY = 0.3f
                    pill.visibility = View.VISIBLE
                    val pop = AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(pill, View.SCALE_X, 0.3f, 1f),
                            ObjectAnimator.ofFloat(pill, View.SCALE_Y, 0.3f, 1f),
                        )
                        duration = 380L
                        interpolator = OvershootInterpolator(2.2f)
                    }
                    // The rise is capped at pill.y, so the pill never moves past the panel's top
                    // edge. At y 20 it rises 20 px, not dp(48).
                    val hover = ObjectAnimator.ofFloat(pill, View.TRANSLATION_Y, 0f, -panel.dp(48).coerceAtMost(pill.y)).apply {
                        duration = 2500L
                        interpolator = LinearInterpolator()
                    }
                    val fadeOut = ObjectAnimator.ofFloat(pill, View.ALPHA, 1f, 0f).apply {
                        // The fade starts at 1875 ms and lasts 625 ms, so it ends at 2500 ms
                        // together with the hover.
                        startDelay = 1875L
                        duration = 625L
                        interpolator = DecelerateInterpolator()
                    }
                    AnimatorSet().apply {
                        playTogether(pop, hover, fadeOut)
                        addListener(c0_2(panel, pill, 2))
                    }.start()
                }
            }
            4 -> {
                val call = (target as j_2).c as m_2
                val callback = payload as f_2
                // When call.b.i() is true, view is never cast or read. The callback gets a
                // "Canceled" IOException through the same h method that kind 5 uses for failures.
                if (call.b.i()) callback.h(call, IOException("Canceled")) else callback.e(call, view as M_2)
            }
            5 -> {
                val call = (target as j_2).c as m_2
                val callback = payload as f_2
                val t = view as Throwable
                callback.h(call, t)
            }
            7 -> {
                val key = payload as String
                val value = view as String
                val core = (target as p_2).g
                // Only IllegalArgumentException is handled here. Any other exception from the
                // write propagates to the caller.
                try {
                    (core.d.d as s_2).g(key, value)
                } catch (e: IllegalArgumentException) {
                    val context = core.a
                    // Rethrow only in debuggable builds.
                    if (context != null && (context.applicationInfo.flags and 2) != 0) {
                        throw e
                    }
                    // In a build without that flag, or when core.a is null, the bad key is only
                    // logged and the value is dropped.
                    Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null)
                }
            }
