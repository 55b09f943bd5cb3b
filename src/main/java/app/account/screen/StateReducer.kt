/*
 * One function object that dispatches on kind to unrelated jobs: state copies for the account and
 * history screens, channel undelivered-element hand-offs, a notification permission result, a
 * lobby-player tap and Compose DisposableEffect setups that return disposers. The three untyped
 * slots and the input are cast to whatever each kind expects, so a mismatched kind and slot type
 * throws ClassCastException when invoked.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.account.screen

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import android.widget.Toast
import app.account.callbacks.UiActionLambda
import app.intent.ActivityResultInfo
import app.navigation.AuthOutcome
import app.navigation.NavOptionsAction
import app.navigation.StartChoiceType
import app.nav.NavBackStackEntry
import app.nav.NavHostState
import app.nav.transition.BackStackDisposer
import app.nav.transition.TransitionObserver
import app.quest.openAppNotificationSettings
import app.ui.game.EffectDisposer
import app.update.InstallPermissionObserver
import callbacks.StateBackCallback
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel
import com.zalritec.khelwala.feature.history.HistoryViewModel
import feature.history.ui.HistoryState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.CHANNEL_CLOSED
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import kotlinx.coroutines.selects.SelectInstance
import matchsearch.LobbyPlayer
import org.orbitmvi.orbit.syntax.simple.SimpleContext

class StateReducer(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Any? {

    /**
     * Builds a kind 9 reducer, with the id string in first, the player list in second and the
     * callback in third.
     */
    constructor(list: List<Any>, s: String?, l: (Any?) -> Any?) :
        this(s, list, l, 9)

    override fun invoke(input: Any?): Any? = when (kind) {
        // The account state copy needs all three slots to hold non-null strings, or the casts
        // throw.
        0 -> (input as SimpleContext<AccountState>).state.copy(
            userId = first as String,
            userName = second as String,
            avatarUrl = third as String,
        )

        1 -> {
            // Hands an element dropped by a cancelled select back to the channel's undelivered-element handler.
            if (first !== CHANNEL_CLOSED) {
                val channel = second as BufferedChannel<Any?>
                val context = (third as SelectInstance<*>).context
                // The handler must be set; any exception it throws is reported to the select's
                // coroutine context and not propagated.
                channel.onUndeliveredElement!!.callUndeliveredElementCatchingException(first, null)?.let {
                    handleCoroutineException(context, it)
                }
            }
            Unit
        }

        // Does the same hand-off for a bare handler lambda in first, with the element in second
        // and the context in third.
        2 -> {
            (first as (Any?) -> Unit).callUndeliveredElementCatchingException(second, null)?.let {
                handleCoroutineException(third as CoroutineContext, it)
            }
            Unit
        }

        // Kind 3, the carrom game's result, is app/ralsatra/ui's RalsatraGameResult; kind 4, the snakes game's, is
        // snakes/ui's SnakesResultReducer.

        // Kinds 5 and 6, the tic-tac-toe board's taps, are app/ui/actions' ContextAction.
        7 -> {
            // History state takes avatar and name from the slots and its id from the view model at
            // the time of the call.
            val context = input as SimpleContext<HistoryState>
            context.state.copy(
                myAvatar = first as String,
                myName = second as String,
                myId = (third as HistoryViewModel).currentUserId,
            )
        }

        // The first-slot callback always runs; a denial within 350 ms of the time stored in third
        // opens notification settings. For example, a stored 1000 and a current 1200 give 200, so
        // the settings open.
        8 -> {
            val granted = input as Boolean
            (first as () -> Unit)()
            val currentTimeMillis = System.currentTimeMillis()
            if (!granted && currentTimeMillis - (third as MutableLongState).longValue < 350L) {
                openAppNotificationSettings(second as Context)
            }
            Unit
        }

        9 -> {
            val index = input as Int
            // getOrNull yields null for an index outside the list, such as 5 in a three-player
            // list, and no action is built.
            val player = (second as List<LobbyPlayer>).getOrNull(index)
            // An action is returned only when first is non-null and differs from the tapped
            // player's id.
            if (player != null && first != null && player.playerId != first) {
                UiActionLambda(29, third as (Any?) -> Any?, player)
            } else {
                null
            }
        }

        11 -> {
            // Registers the back callback with the lifecycle owner and returns a Listener on that
            // callback as the effect's disposer.
            val scope = input as DisposableEffectScope
            (first as GraphicsLayerLambda).addCallback(second as LifecycleOwner, third as StateBackCallback)
            Listener(third, 2)
        }

        12 -> {
            val scope = input as DisposableEffectScope
            val observer = InstallPermissionObserver(second as Context, third as MutableState<*>)
            val owner = first as LifecycleOwner
            owner.lifecycle.addObserver(observer)
            EffectDisposer(4, owner, observer)
        }

        else -> {
            // Any other kind, 10 included, adds second to the back-stack list and returns a
            // BackStackDisposer over the observer, the entry and the list.
            val scope = input as DisposableEffectScope
            (first as SnapshotStateList<NavBackStackEntry>).add(second as NavBackStackEntry)
            BackStackDisposer(third as TransitionObserver, second, first)
        }
    }
}
