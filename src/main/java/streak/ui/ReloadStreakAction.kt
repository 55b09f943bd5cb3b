/*
 * Saves a new streak goal amount, then applies the goal-prompt edit, and finally emits
 * ReloadedEvent. The two DataStore edits are separate transactions that run in order, and each
 * suspends until it completes, so listeners only see the event after both writes.
 */
package streak.ui

import app.auth2.PreferencesStore.Companion.streakGoalEdit
import app.auth2.PreferencesStore.Companion.streakGoalPromptEdit
import streak.ui.StreakEvent.ReloadedEvent
import androidx.datastore.preferences.core.edit
import com.zalritec.khelwala.feature.home.streak.StreakViewModel

suspend fun ReloadStreakAction(viewModel: StreakViewModel, amount: Int): Unit {
    viewModel.prefs.dataStore.edit(streakGoalEdit(amount))
    viewModel.prefs.dataStore.edit(streakGoalPromptEdit())
    viewModel.events.tryEmit(ReloadedEvent)
}
