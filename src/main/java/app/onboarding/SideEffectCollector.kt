// AbortFlowException is internal to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.onboarding

import android.content.Context
import android.widget.Toast
import app.navigation.NavAction
import logging.Logger
import app.firebase.core.SessionData
import app.session2.SessionPreferenceKeys
import app.ui.TextViewPostAction
import app.util2.ActivityHelper
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * kind picks the branch in emit. payload and target are cast per kind, so their types must match
 * that kind or a ClassCastException follows.
 */
internal class SideEffectCollector(private val kind: Int, private val payload: Any?, private val target: Any?) :
    FlowCollector<Any?> {

    /**
     * Kind 4: the first value passing predicate is stored in result and collection stops.
     */
    constructor(predicate: suspend (Any?) -> Boolean, result: Ref.ObjectRef<Any?>) :
        this(4, predicate, result)

    /**
     * Emits [SharingCommand.START] once, the first time the subscription count becomes positive.
     */
    suspend fun onSubscriptionCount(count: Int) {
        // A count of zero or less never emits. The shared flag makes START fire once, even if the
        // count falls and rises again.
        if (count > 0) {
            val started = payload as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (target as FlowCollector<SharingCommand>).emit(SharingCommand.START)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> when (value as OnboardingSideEffect) {
                is NavigateNext -> {
                    (payload as NavAction).invoke()
                }
                else -> {
                    val context = target as Context
                    when (value) {
                        is ShowError -> Toast.makeText(context, value.name, Toast.LENGTH_LONG).show()
                        is FreezeShieldUpdate -> Toast.makeText(
                            context,
                            context.getString(value.start),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            // Kind 1 stores any downstream failure in target before rethrowing, so it stays
            // readable after the flow fails.
            1 -> try {
                (payload as FlowCollector<Any?>).emit(value)
            } catch (e: Throwable) {
                (target as Ref.ObjectRef<Throwable?>).element = e
                throw e
            }
            // Kind 2: with the counter starting at 0, the first value is dropped and every later
            // one forwarded. The counter stops at 1.
            2 -> {
                val it = payload as Ref.IntRef
                val c = it.element
                if (c >= 1) {
                    (target as FlowCollector<Any?>).emit(value)
                } else {
                    it.element = c + 1
                }
            }
            // Kind 3 forwards while predicate holds. The first failing value is not forwarded and
            // ends collection.
            3 -> {
                if ((payload as suspend (Any?) -> Boolean).invoke(value)) {
                    (target as FlowCollector<Any?>).emit(value)
                } else {
                    throw AbortFlowException(this)
                }
            }
            // Values failing predicate are skipped and collection goes on.
            4 -> {
                if ((payload as suspend (Any?) -> Boolean).invoke(value)) {
                    (target as Ref.ObjectRef<Any?>).element = value
                    throw AbortFlowException(this)
                }
            }
            5 -> onSubscriptionCount((value as Number).toInt())
            6 -> {
                // A null stored session value becomes a null session in SessionData.
                val preferences = value as Z.b_2
                (payload as FlowCollector<SessionData>).emit(
                    SessionData(preferences.b(SessionPreferenceKeys.SESSION) as String?)
                )
            }
            else -> {
                // Any other kind treats the value as GameState.
                val gameState = value as GameState
                if (gameState.phase == GamePhase.PLAYING) {
                    val turnToHandle = gameState.currentTurn
                    val previous = payload as Ref.IntRef
                    // Only a change of turn reacts. The turn is recorded before the human check,
                    // so a turn skipped here is never announced later.
                    if (turnToHandle != previous.element) {
                        previous.element = gameState.currentTurn

                        // Turns are only announced when at least two human players are seated.
                        val humanCount = gameState.players.count {
                            // AI players and ids starting with "empty-seat-" are not counted. A
                            // null id counts as human.
                            !it.isAI && it.id?.startsWith("empty-seat-") != true
                        }
                        if (humanCount >= 2) {
                            val passToPlayer = gameState.playerByPosition[gameState.currentTurn]
                            if (passToPlayer != null) {
                                Logger.debug("Pass & play: turn -> ${passToPlayer.name} (ai=${passToPlayer.isAI})")
                                if (!passToPlayer.isAI) {
                                    val activity = target as GameActivity
                                    val text = ActivityHelper.localizedContext(activity)
                                        .getString(2131690057, passToPlayer.name)
                                    val banner = activity.turnBanner
                                    if (banner != null) {
                                        val hideBanner = activity.hideTurnBanner
                                        // Clears the pending hide and any running animation, so a
                                        // quick new turn restarts the banner instead of being
                                        // hidden by the earlier timer.
                                        banner.removeCallbacks(hideBanner)
                                        banner.animate().cancel()
                                        banner.text = text
                                        banner.bringToFront()
                                        // Starts 20dp above rest, for example -40px at density 2,
                                        // then slides to 0 over 220 ms.
                                        banner.translationY = activity.resources.displayMetrics.density * -20f
                                        banner.animate().alpha(1f).translationY(0f).setStartDelay(0L)
                                            .setDuration(220L).start()
                                        // Hides the banner 2.6 s after it is shown.
                                        banner.postDelayed(hideBanner, 2600L)
                                        banner.post(TextViewPostAction(banner, text))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
