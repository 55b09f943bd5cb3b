/*
 * Routes one-argument callbacks for many screens through a single function type. The kind chosen
 * at construction selects a branch of invoke, and target and arg are the captured values, cast
 * back to the types that branch expects. Most branches act on the captured values and return Unit,
 * while reducer branches 17 and 18 return a copied state. Kinds 1 and 2 work together: kind 2
 * registers a kind-1 instance as the emoji listener, and that instance posts each reaction to the
 * handler it captured.
 */
package app.ui.game

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.lifecycle.LifecycleOwner
import app.bot.ActionResult
import app.bot.SuccessResult
import app.difficulty.HubSeat
import app.dispatch.TaskRunner
import app.friends.FriendItemContent
import app.friends.FriendsEmptyItem
import app.friends.FriendsState
import app.friends.IndexedLambda
import app.friends.ScreenLambda
import app.game.DelayedAction
import app.game.screen.PlayerLabelFormatter
import app.home.ClaimStarterQuestIntent
import app.navigation.NavOptionsAction
import app.navigation.SeatsLaunchAction
import app.notification.DeepLinkRouter
import app.notification.DeepLinks
import app.notification.UpdateRoute
import app.notification.inbox.InboxItem
import app.ui.GameGuide
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel
import com.zalritec.khelwala.feature.home.HomeViewModel
import com.zalritec.khelwala.navigation.NavigationViewModel
import game.MindBot
import java.io.IOException
import kotlin.jvm.internal.Lambda
import matchsearch.CreateRoomState
import matchsearch.InviteFriend
import matchsearch.MatchSearchState
import matchsearch.OpponentInfo
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.intent
import reaction.EmojiChannel
import reaction.EmojiReaction
import util.ActivityHelper

/**
 * The casts are unchecked because target and arg are typed Any? and are narrowed per kind, so a
 * kind built with the wrong value types fails with ClassCastException only when invoked.
 */
@Suppress("UNCHECKED_CAST")
class DispatchLambda(
    val kind: Int,
    val target: Any?,
    val arg: Any?
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Always builds kind 20, with scope as target and context as arg.
     */
    constructor(scope: I3.A_2, model: NavigationViewModel, context: Context) : this(20, scope, context)

    /**
     * The argument order differs from the primary constructor: the kind comes last, and the chat
     * state becomes the target.
     */
    constructor(arg: Any?, state: EmojiChatState, kind: Int) : this(kind, state, arg)

    /**
     * Kind 8, with the callback as target and the mutable text state as arg.
     */
    constructor(onResult: (Any?) -> Any?, state: MutableState<*>) : this(8, onResult, state)

    /**
     * Only one branch runs per call, and the argument's type depends on kind: kind 0 needs
     * LayoutCoordinates, while kind 16 needs a GraphicsLayerScope.
     */
    override fun invoke(arg0: Any?): Any? = when (kind) {
        0 -> {
            val reaction: LayoutCoordinates = arg0 as LayoutCoordinates
            (target as EmojiChatState).recentEmojis[arg as String] = reaction.boundsInWindow()
            Unit
        }
        1 -> {
            val reaction: EmojiReaction = arg0 as EmojiReaction
            val block = TaskRunner(2, target as EmojiChatState, reaction)
            val handler: Handler = arg as Handler
            // Posting runs the reaction task on the handler's looper rather than on the thread
            // that delivered the reaction.
            handler.post(block)
            Unit
        }
        2 -> {
            // The main-looper handler is captured by the kind-1 listener, so every reaction task
            // is posted to the main thread.
            val handler = Handler(Looper.getMainLooper())
            val chatState = target as EmojiChatState
            val emojiRepo = arg as EmojiChannel
            emojiRepo.setOnEmoji(DispatchLambda(handler, chatState, 1))
            AlphaLayerLambda(emojiRepo, 0)
        }
        3 -> {
            val handler = arg as MutableState<Boolean>
            val observer = LifecycleEffectObserver(handler, 0)
            val lifecycleOwner = target as LifecycleOwner
            lifecycleOwner.lifecycle.addObserver(observer)
            // The returned object holds both the owner and the observer that was just registered.
            EffectDisposer(0, lifecycleOwner, observer)
        }
        4 -> {
            arg0 as Throwable
            (target as J3.d_2).a_3.removeCallbacks(arg as C.d_2)
            Unit
        }
        5 -> {
            val throwable: String = arg0 as String
            val runnable = arg as MutableState<String>
            // Sets the query text first and then starts a search with the same string.
            runnable.value = throwable
            (target as FriendsViewModel).searchUsers(throwable)
            Unit
        }
        6 -> {
            val builder: LazyListScope = arg0 as LazyListScope
            val table = target as State<FriendsState>
            // The state is read once, so the key, content-type and item lambdas all index the same
            // list snapshot.
            val list = table.value.searchResults
            val size = list.size
            val keyLambda = IndexedLambda(list, 0)
            val typeLambda = IndexedLambda(list, 1)
            val emojiViewModel: FriendsViewModel = arg as FriendsViewModel
            val composable =
                composableLambdaInstance(-632812321, true, FriendItemContent(0, emojiViewModel, table, list))
            builder.items(size, keyLambda, typeLambda, composable)
            // One trailing item is always added after the results, even when the list is empty.
            builder.item(content = FriendsEmptyItem.content)
            Unit
        }
        7 -> {
            val handler: FriendsViewModel = arg as FriendsViewModel
            val observer = LifecycleEffectObserver(handler, 1)
            val lifecycleOwner = target as LifecycleOwner
            lifecycleOwner.lifecycle.addObserver(observer)
            EffectDisposer(1, lifecycleOwner, observer)
        }
        8 -> {
            val holder = target as Function1<Any, Unit>
            val observer = arg as MutableState<String>
            EffectDisposer(holder, observer)
        }
        // Kind 9, the carrom pass and play intent, is app/ralsatra/ui's dispatchPassAndPlayIntent.
        10 -> {
            val holder: List<HubSeat> = arg0 as List<HubSeat>
            (arg as MutableState<Boolean>).value = false
            (target as SeatsLaunchAction).invoke(holder)
            Unit
        }
        11 -> {
            val holder: List<HubSeat> = arg0 as List<HubSeat>
            (arg as MutableState<Boolean>).value = false
            // Uses the second seat when there is one and the first seat otherwise. For [A], both
            // names are A; for [A, B, C], they are A and B. An empty list throws
            // IndexOutOfBoundsException at holder[0].
            val holder1 = if (1 <= holder.lastIndex) holder[1] else holder[0]
            (target as ScreenLambda).invoke(holder[0].name, holder1.name)
            Unit
        }
        13 -> {
            val throwable = arg0 as Throwable
            (target as F3.s_2).invoke(throwable)
            val handler = arg as C.z
            (handler.c as K3.g_2).k(throwable, false)
            // hand every element still queued in the closed channel to the handler
            var placeholder: Unit?
            do {
                var element: Any? = (handler.c as K3.g_2).g()
                // A K3.m_2 result counts as null, so it ends the loop without being passed on.
                if (element is K3.m_2) {
                    element = null
                }
                if (element == null) {
                    placeholder = null
                } else {
                    W.o_2.a.invoke(element, throwable)
                    placeholder = Unit
                }
            } while (placeholder != null)
            Unit
        }
        14 -> {
            val table = arg0 as Offset
            (target as MutableMap<String, Offset>)["starter-quest"] = table
            val emojiViewModel = arg as HomeViewModel
            emojiViewModel.intent(transformer = ClaimStarterQuestIntent(emojiViewModel, null))
            Unit
        }
        15 -> {
            val handler: SemanticsPropertyReceiver = arg0 as SemanticsPropertyReceiver
            // Marked selected only when this item's period equals the compared one.
            handler.selected = (target as ChallengePeriod) == (arg as ChallengePeriod)
            Unit
        }
        16 -> {
            arg0 as GraphicsLayerScope
            val handler = target as Animatable<Float, AnimationVector1D>
            // Both axes read one animated value, so the scaling stays uniform; alpha reads a
            // second animation.
            arg0.scaleX = handler.value
            arg0.scaleY = handler.value
            arg0.alpha = (arg as Animatable<Float, AnimationVector1D>).value
            Unit
        }
        17 -> {
            val emojiViewModel = (arg0 as SimpleContext<CreateRoomState>).state
            // Friends are removed only on success, and any other result keeps the list unchanged.
            val reaction = (target as ActionResult) is SuccessResult
            val handler = (arg0 as SimpleContext<CreateRoomState>).state
            val emoji = if (reaction) {
                arrayListOf<InviteFriend>().apply {
                    for (ch in handler.friends) {
                        // For example, on success with friend ids a, b and c and arg b, the result
                        // is a and c; every entry with that id is dropped.
                        if (ch.friendId != arg as String) {
                            add(ch)
                        }
                    }
                }
            } else {
                handler.friends
            }
            emojiViewModel.copy(friends = emoji)
        }
        18 -> {
            val emojiViewModel = (arg0 as SimpleContext<MatchSearchState>).state
            val reaction = target as List<OpponentInfo>
            val emoji = reaction.firstOrNull()
                ?: OpponentInfo(name = "Opponent", avatar = null)
            emojiViewModel.copy(
                playersFound = reaction.size + 1,
                isSearching = true,
                opponent = emoji,
                opponents = reaction,
                roomId = arg as String
            )
        }
        20 -> {
            androidx.compose.material3.a_2.A(arg0)
            throw NullPointerException("savedGame")
        }
        22 -> {
            arg0 as IOException
            val game = target as g4.g_2
            val action = arg as A1.s_2
            // The action runs while holding the captured object's monitor, so it cannot overlap
            // other code synchronized on that same object.
            synchronized(game) {
                action.d()
            }
            Unit
        }
        23 -> {
            // Any Number is truncated to Int, so 2.9 becomes 2.
            val number = (arg0 as Number).toInt()
            val guide = arg as GameGuide
            val guide1: GameActivity = target as GameActivity
            // Posted through runOnUiThread, so the delayed action runs on the activity's UI thread
            // whichever thread calls invoke.
            guide1.runOnUiThread(
                DelayedAction(guide1, guide, number),
            )
            Unit
        }
        24 -> {
            val builder = arg0 as m0.E_2
            builder.a.e = 0
            builder.a.f = 0
            val game = target as m0.v
            if (game is m0.x_2) {
                val navController = arg as m0.A_2
                // The hierarchy is walked only when the target is an m0.x_2; otherwise only the
                // two zeroed fields change.
                val iterator = ActivityHelper.hierarchyOf(game).iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        // none of the destination's parents is the current one
                        val graph = navController.c
                            ?: throw IllegalStateException("You must call setGraph() before calling getGraph()")
                        builder.a((F3.o_2.V(F3.o_2.S(graph.i(graph.k, true), m0.b_2.j)) as m0.v).g, m0.b_2.h)
                        break
                    }
                    val asset = iterator.next() as m0.v
                    val current = navController.f()
                    if (asset == current?.b) {
                        break
                    }
                }
            }
            Unit
        }
        25 -> {
            val table = target as m0.A_2
            val observer = arg as LifecycleOwner
            // Rebinding happens only when a different owner arrives. The observer is removed from
            // the previous owner's lifecycle, if there is one, and then added to the new owner, so
            // it is never registered with both.
            if (observer != table.o) {
                val emojiViewModel: LifecycleOwner? = table.o
                val lifecycleOwner = table.s
                if (emojiViewModel != null) {
                    val lifecycle = emojiViewModel.lifecycle
                    lifecycle?.removeObserver(lifecycleOwner)
                }
                table.o = observer
                observer.lifecycle.addObserver(lifecycleOwner)
            }
            n0.r_2()
        }
        else -> {
            // Any kind without its own branch, such as 9, 12, 19 or 21, lands here and must carry
            // a State target and an n0.i_2 arg.
            val holder = target as State<*>
            val action = arg as n0.i_2
            EffectDisposer(6, holder, action)
        }
    }
}
