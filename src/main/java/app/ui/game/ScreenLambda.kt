/*
 * Serves as a two-argument callback whose meaning is chosen by mode. Modes 0, 1, 3 and 4 are
 * composable bodies taking a Composer and changed flags, while mode 2 is a fold step that counts
 * coroutine context elements for a SafeCollector. owner supplies the one object each branch needs.
 * Composable modes skip when their flags allow it and otherwise emit content inside an optional
 * trace section. Every path except mode 2 returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.game

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import app.friends.WhatsAppInviteCard
import app.game.ActivityTask
import app.game.LudoGame
import logging.Logger
import app.main.MainSingletons
import app.game2.OfflineRooms
import app.share.ContextAction
import app.ui.theme.AppTheme
import app.ui.theme.Dimens
import com.zalritec.khelwala.MainActivity
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import offline.OfflineResultRecorder

/**
 * Each mode reads owner as a different type: an EmojiChatState, a Context, a SafeCollector, a
 * LeaderboardViewModel or the MainActivity. A mismatched owner fails at its cast.
 */
internal class ScreenLambda(
    private val owner: Any?,
    private val mode: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Untyped parameters let one class fit both the Composer-and-flags shape and a fold's
     * count-and-element shape; each branch casts p1 and p2 itself, and a mode outside 0..4 does
     * nothing.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (mode) {
            0 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                // Each composable mode uses the same skip rule: changed masked with 0xb equal to
                // 2, plus a skipping composer, reuses the previous output instead of running the
                // body.
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -458306619,
                            changed,
                            -1,
                            "com.zalritec.khelwala.core.ui.game.EmojiReactionHost.<anonymous>.<anonymous> (EmojiReactionsUi.kt:169)",
                        )
                    }
                    emojiPicker(owner as EmojiChatState, composer, 0)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }

            1 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -722236321,
                            changed,
                            -1,
                            "com.zalritec.khelwala.feature.friends.FriendsScreen.<anonymous>.<anonymous>.<anonymous> (FriendsScreen.kt:383)",
                        )
                    }
                    // The Context is wrapped in a ContextAction for the card's action, and the
                    // remaining arguments are fixed values.
                    WhatsAppInviteCard(ContextAction(7, owner as Context), null, composer, 0, 2)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }

            // Counts the context elements of an emission; a Job must descend from
            // the collector's job through scope coroutines only.
            2 -> {
                // p1 is the running count from earlier fold steps, and p2 is the element being
                // visited in the emission's context.
                val count = (p1 as Number).toInt()
                val element = p2 as CoroutineContext.Element
                val key = element.key
                // This is the collector's own element under the same key, or null when its context
                // has none.
                val collectElement = (owner as SafeCollector<*>).collectContext[key]
                if (key === Job) {
                    val collectJob = collectElement as Job?
                    var emissionParent: Job? = element as Job?
                    while (true) {
                        if (emissionParent == null) {
                            emissionParent = null
                            break
                        }
                        if (emissionParent === collectJob || emissionParent !is ScopeCoroutine<*>) {
                            break
                        }
                        emissionParent = emissionParent.parent
                    }
                    // A walk that ends anywhere else throws; a non-scope Job that differs from
                    // collectJob stops at once and fails here.
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException(
                            ("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString()
                        )
                    }
                    // The Job counts only when the collector also has one, so count 2 becomes 3,
                    // or stays 2 when collectJob is null.
                    return if (collectJob != null) count + 1 else count
                }
                // Any other key counts only if the emission holds the very same instance as the
                // collector. Otherwise the result is Int.MIN_VALUE, so count 2 with a different
                // dispatcher becomes Int.MIN_VALUE, and later +1 steps keep the total far
                // negative.
                return if (element !== collectElement) Int.MIN_VALUE else count + 1
            }

            3 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -212260729,
                            changed,
                            -1,
                            "com.zalritec.khelwala.feature.leaderboard.LeaderboardScreen.<anonymous>.<anonymous>.<anonymous> (LeaderboardScreen.kt:139)",
                        )
                    }
                    // The label comes from a string resource and the click action wraps the view
                    // model, while the remaining arguments and trailing flags are fixed.
                    ChunkyButton(
                        stringResource(2131690131, composer, 0),
                        ViewModelAction(owner as LeaderboardViewModel, 15),
                        null,
                        ButtonStyle.Primary,
                        null,
                        null,
                        false,
                        false,
                        Dimens.compactButton,
                        composer,
                        3072,
                        244,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }

            4 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            2002542252,
                            changed,
                            -1,
                            "com.zalritec.khelwala.MainActivity.onCreate.<anonymous> (MainActivity.kt:94)",
                        )
                    }
                    // Subscribes to the store's dark-mode flow with an initial value of true, then
                    // applies AppTheme around MainSingletons.content.
                    val store = (owner as MainActivity).preferencesDataStore
                    store.darkModeFlow.collectAsState(true, null, composer, 56, 2)
                    AppTheme(true, false, MainSingletons.content, composer, 438)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }

        }
        // Reached after every composable mode and by any mode without a branch.
        return Unit
    }
}
