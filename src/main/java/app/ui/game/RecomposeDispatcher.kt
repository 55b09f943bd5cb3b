/*
 * Calls one of eighteen composables again from stored arguments: methodIndex picks the branch,
 * arg1 and arg2 are cast to that branch's parameter types, and changedFlags is forwarded with its
 * lowest bit set. All fields are read-only, so every invoke with a composer repeats the same
 * composable with the same arguments. The secondary constructor builds only the PublisherLine
 * case.
 */
package app.ui.game

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.account.screen.AccountScreenKt
import app.difficulty.GameCatalogKt
import app.notification.inbox.InboxComposables
import app.onboarding.OnboardingScreenKt
import app.tictactoe.TttScreenKt
import app.tictactoe.TttState
import app.update.UpdateViewModelState
import app.navigation.NavAction
import app.helpers.AppUpdateHost
import draw.DrawUtilsKt
import feature.history.ui.GameHistory2
import feature.history.ui.HistoryKey
import feature.history.ui.HistoryScreenKt
import mind.ui.MindDuelScreenKt
import mind.ui.MindSeatCallback
import mind.ui.MindUiState
import streak.ui.BuddyClickAction
import streak.ui.StreakGoalScreenKt
import streak.ui.StreakScreenKt
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import java.util.ArrayList

/**
 * Restart lambda shared by several composables; [methodIndex] selects which one
 * is invoked again with [arg1], [arg2] and the forced changed flags.
 */
internal class RecomposeDispatcher(private val changedFlags: Int, private val arg1: Any?, private val methodIndex: Int, private val arg2: Any?) : Function2<Composer, Int, Unit> {
  /**
   * Fixes methodIndex at 3, so invoke reaches the PublisherLine branch; a null arg1 is accepted
   * here but the non-null String cast in that branch throws when invoke runs.
   */
  constructor(arg1: String?, arg2: Action, changedFlags: Int) : this(methodIndex = 3, arg1 = arg1, arg2 = arg2, changedFlags = changedFlags)

  /**
   * The changed argument from the caller is not read; only the stored changedFlags reach the
   * target composable.
   */
  override fun invoke(composer: Composer, changed: Int) {
    // Each branch casts arg1 and arg2 to fixed types, so arguments that do not match the chosen
    // index throw a cast exception when invoke runs, not when the instance is built.
    when (this.methodIndex) {
      0 -> {
        // OR 1 sets the lowest flag bit before updateChangedFlags, so 4 becomes 5 and 5 stays 5;
        // every branch repeats this step.
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        EmojiReactionsUiKt.EmojiReactionHost(arg1 as EmojiChatState, arg2 as ComposableLambda, composer, updatedFlags)
      }
      1 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        KwBottomSheet(arg1 as Action, arg2 as ComposableLambda, composer, updatedFlags)
      }
      2 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        KwSnackbarHost(arg1 as SnackbarHostState, arg2 as Modifier, composer, updatedFlags)
      }
      3 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        AccountScreenKt.PublisherLine(arg1 as String, arg2 as Action, composer, updatedFlags)
      }
      4 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        OnboardingScreenKt.OnboardingScreen(arg1 as NavAction, arg2 as OnboardingViewModel, composer, updatedFlags)
      }
      5 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        // Unlike the other branches, arg2 goes first and arg1 second, so an instance with index 5
        // must hold the Modifier in arg2 and the function in arg1.
        GameCatalogKt.GameCatalogGrid(arg2 as Modifier, arg1 as Function1<*, *>, composer, updatedFlags)
      }
      6 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        MindDuelScreenKt.Handoff(arg1 as MindUiState, arg2 as MindSeatCallback, composer, updatedFlags)
      }
      7 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        TttScreenKt.noticePill(arg1 as TttState, arg2 as Modifier, composer, updatedFlags)
      }
      8 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        HistoryScreenKt.DayHeader(arg1 as HistoryKey, arg2 as Modifier, composer, updatedFlags)
      }
      9 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        // The cast to ArrayList checks only the class, so a stored List of another class fails
        // here even if its elements fit.
        HistoryScreenKt.OpponentStack(arg1 as GameHistory2, arg2 as ArrayList<*>, composer, updatedFlags)
      }
      10 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        // Both stored arguments are cast to non-null String, so this branch needs two non-null
        // values.
        HistoryScreenKt.SummaryStat(arg1 as String, arg2 as String, composer, updatedFlags)
      }
      11 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        StreakGoalScreenKt.showSpeechBubble(arg1 as String, arg2 as Modifier, composer, updatedFlags)
      }
      12 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        StreakGoalScreenKt.StreakGoalScreen(arg1 as NavAction, arg2 as StreakViewModel, composer, updatedFlags)
      }
      13 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        StreakScreenKt.buddyRow(arg1 as Buddy, arg2 as BuddyClickAction, composer, updatedFlags)
      }
      14 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        StreakScreenKt.outgoingRow(arg1 as Buddy, arg2 as BuddyClickAction, composer, updatedFlags)
      }
      15 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        InboxComposables.NotificationInboxScreen(arg1 as NavAction, arg2 as Function1<*, *>, composer, updatedFlags)
      }
      16 -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        AppUpdateHost(arg1 as UpdateViewModelState, arg2 as MindSeatCallback, composer, updatedFlags)
      }
      else -> {
        val updatedFlags = updateChangedFlags(changedFlags or 1)
        DrawUtilsKt.drawList(arg1 as SnapshotStateList<*>, arg2 as List<*>, composer, updatedFlags)
      }
    }
  }
}
