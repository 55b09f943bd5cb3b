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
 * A single collector whose behaviour is chosen by kind; payload and target are cast differently
 * for each kind, so each instance must be built with matching argument types or emit throws
 * ClassCastException.
 */
internal class SideEffectCollector(private val kind: Int, private val payload: Any?, private val target: Any?) :
    FlowCollector<Any?> {

    /**
     * Builds a kind-4 collector that stores the first value matching predicate into result.
     */
    constructor(predicate: suspend (Any?) -> Boolean, result: Ref.ObjectRef<Any?>) :
        this(4, predicate, result)

    /**
     * Emits [SharingCommand.START] once, the first time the subscription count becomes positive.
     */
    suspend fun onSubscriptionCount(count: Int) {
        if (count > 0) {
            // The shared BooleanRef stops later positive counts, for example 1 then 3, from
            // emitting START a second time.
            val started = payload as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (target as FlowCollector<SharingCommand>).emit(SharingCommand.START)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Kind 0: NavigateNext calls the NavAction in payload, while ShowError and
            // FreezeShieldUpdate show a long toast through the Context held in target.
            0 -> when (value as OnboardingSideEffect) {
                is NavigateNext -> {
                    (payload as NavAction).invoke()
                }
                else -> {
                    val context = target as Context
                    when (value) {
                        is ShowError -> Toast.makeText(context, value.message, Toast.LENGTH_LONG).show()
                        is FreezeShieldUpdate -> Toast.makeText(
                            context,
                            context.getString(value.start),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            // Kind 1: forwards each value downstream, recording any thrown Throwable in target
            // before rethrowing it unchanged.
            1 -> try {
                (payload as FlowCollector<Any?>).emit(value)
            } catch (e: Throwable) {
                (target as Ref.ObjectRef<Throwable?>).element = e
                throw e
            }
            // Kind 2: drops the first value; the IntRef goes from 0 to 1 on it, and every later
            // value passes through.
            2 -> {
                val it = payload as Ref.IntRef
                val c = it.element
                if (c >= 1) {
                    (target as FlowCollector<Any?>).emit(value)
                } else {
                    it.element = c + 1
                }
            }
            // Kind 3: passes values on while the predicate holds and aborts collection at the
            // first value that fails it.
            3 -> {
                if ((payload as suspend (Any?) -> Boolean).invoke(value)) {
                    (target as FlowCollector<Any?>).emit(value)
                } else {
                    throw AbortFlowException(this)
                }
            }
            // Kind 4: non-matching values are skipped; the first match is stored and collection
            // aborts.
            4 -> {
                if ((payload as suspend (Any?) -> Boolean).invoke(value)) {
                    (target as Ref.ObjectRef<Any?>).element = value
                    throw AbortFlowException(this)
                }
            }
            5 -> onSubscriptionCount((value as Number).toInt())
            6 -> {
                // Kind 6: wraps the SESSION result, cast to String?, in SessionData and emits it
                // downstream.
                val preferences = value as Z.b_2
                (payload as FlowCollector<SessionData>).emit(
                    SessionData(preferences.b(SessionPreferenceKeys.SESSION) as String?)
                )
            }
        }
    }
}
