/*
 * Dispatches one composable call per instance, chosen by mode, so a single Function2 type can
 * stand in for many different content or restart lambdas. Most modes cast target to the callee's
 * parameter type and pass index, with bit 0 set, as the callee's changed flags, ignoring the
 * changed value Compose supplies. Modes 1 and 3 act as content bodies instead: they honour the
 * incoming flags for skipping, wrap their work in a trace section, and use index as a guard or a
 * list position.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.game

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.updateChangedFlags
import app.chess.MoveList
import app.friends.OnlineDot
import app.helpers.EmojiParser
import app.home.HomeIntentLambda
import app.leaderboard.EntryRow
import app.nav.draw.drawTransition
import app.nav.transition.NavTransitionState
import app.navigation.SwitchActionLambda
import app.quest.errorCard
import app.ui.theme.AppColors
import app.ui.theme.Typography
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.core.model.LeaderboardEntry
import com.zalritec.khelwala.domain.repository.Streak
import feature.history.ui.GameTile
import mind.ui.MindUiState
import mind.ui.RatingLine
import streak.ui.inviteSlot
import streak.ui.shieldsCard

/**
 * mode picks the branch of invoke. Depending on mode, index holds changed flags, a visibility
 * guard or a list position. target is the single argument the branch casts, and a target of the
 * wrong class fails at that cast.
 */
internal class ComposableSwitchLambda private constructor(
    private val mode: Int,
    private val index: Int,
    private val target: Any?,
) : Function2<Composer, Int, Unit> {
    /**
     * This public form takes target first. mode still selects the branch, and any mode outside
     * 0..10 reaches the final drawTransition branch.
     */
    constructor(target: Any?, index: Int, mode: Int):this(mode, index, target)
    /**
     * Fixes mode to 1, so index acts only as a guard: the online dot is drawn when index is above
     * zero.
     */
    constructor(index: Int, state: State<Boolean>):this(1, index, state)
    override fun invoke(composer: Composer, changed: Int) {
        when (mode) {
            0 -> {
                emojiPicker(target as EmojiChatState, composer, updateChangedFlags(index or 1))
            }

            1 -> {
                // The body is skipped when changed masked with 0xb equals 2 and the composer
                // reports it may skip. For example, changed 2 gives 2 and can skip, while changed
                // 3 gives 3 and always runs.
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The trace section opens only while tracing is active, and the matching check
                    // after the body closes it.
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1658242219,
                            changed,
                            -1,
                            "com.zalritec.khelwala.feature.friends.FriendsHeaderCard.<anonymous>.<anonymous> (FriendsScreen.kt:523)",
                        )
                    }
                    if (index > 0) {
                        val color = AppColors.online
                        OnlineDot(target as State<Boolean>, color, composer, 0)
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }

            2 -> {
                MoveList(target as List<String>, composer, updateChangedFlags(index or 1))
            }

            3 -> {
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -749852344,
                            changed,
                            -1,
                            "com.zalritec.khelwala.feature.games.hub.PassAndPlaySheet.<anonymous>.<anonymous>.<anonymous> (GameHubScreen.kt:358)",
                        )
                    }
                    // Shows the list element at position index; an index outside the list throws
                    // IndexOutOfBoundsException.
                    Text((target as ArrayList<String>)[index], style = Typography.body)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }

            4 -> {
                RatingLine(target as MindUiState, composer, updateChangedFlags(index or 1))
            }

            5 -> {
                GameTile(target as GameType, composer, updateChangedFlags(index or 1))
            }

            6 -> {
                errorCard(target as HomeIntentLambda<Nothing>, composer, updateChangedFlags(index or 1))
            }

            7 -> {
                inviteSlot(target as () -> Unit, composer, updateChangedFlags(index or 1))
            }

            8 -> {
                shieldsCard(target as Streak, composer, updateChangedFlags(index or 1))
            }

            9 -> {
                EntryRow(target as LeaderboardEntry, composer, updateChangedFlags(index or 1))
            }

            10 -> {
                EmojiParser.render(target as SwitchActionLambda, composer, updateChangedFlags(index or 1))
            }

            else -> {
                // This is the catch-all branch: every mode not listed above, including negative
                // ones, treats target as a NavTransitionState.
                drawTransition(target as NavTransitionState, composer, updateChangedFlags(index or 1))
            }
        }
    }
}
