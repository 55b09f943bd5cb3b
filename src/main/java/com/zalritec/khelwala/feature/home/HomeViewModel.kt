/*
 * Builds the home screen's state from the engagement repository and stored preferences, using an
 * Orbit container to hold HomeState and emit HomeEvent side effects. A refresh stores the new
 * engagement in state, then either marks a streak celebration or posts a streak reminder, never
 * both in one pass. Preference reads take the first value of each flow, so callers get a single
 * snapshot rather than a stream.
 */
package com.zalritec.khelwala.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import app.auth2.PreferencesStore
import app.bot.ErrorResult
import app.bot.Loading
import app.bot.SuccessResult
import app.helpers.isValidImageUrl
import app.home.HomeEvent
import app.home.HomeInitIntent
import app.home.HomeState
import app.home.PostStreakReminder
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.EngagementRepository
import com.zalritec.khelwala.domain.repository.FriendsRepository
import com.zalritec.khelwala.domain.usecase.game.CreateAIGameUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import offline.SharedPrefsStore
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.viewmodel.container

@HiltViewModel
class HomeViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context, createAIGamUC: CreateAIGameUseCase,
    val friendsRepository: FriendsRepository,
    val preferencesDataStore: PreferencesStore,
    val engagementRepository: EngagementRepository
) : ViewModel(), ContainerHost<HomeState, HomeEvent> {

    val offlineHelper  = SharedPrefsStore(1,context)

    /**
     * HomeState() is the starting state, and HomeInitIntent receives this view model as the
     * container's creation hook.
     */
    override val container: Container<HomeState, HomeEvent> = container(
        initialState = HomeState(),
        onCreate = HomeInitIntent(this)
    )

     var playerCount = 2

    // Refreshes the engagement summary and reacts to the current streak.
    suspend fun refreshEngagement(reducer: SimpleSyntax<HomeState, HomeEvent>) {
        // Success clears both loading and error flags, error keeps the old engagement but sets the
        // error flag, and Loading leaves state unchanged.
        when (val result = engagementRepository.refresh()) {
            is SuccessResult -> {
                val engagement = result.data
                // State is reduced before celebrating, so the check below reads celebrateStreak
                // after celebrateStreak has had its chance to set it.
                reducer.reduce { state.copy(engagement = engagement, engagementLoading = false, engagementError = false) }
                celebrateStreak(reducer, engagement)
                // Only post a reminder when there is nothing to celebrate.
                if (reducer.state.celebrateStreak == null) postStreakReminder(reducer, engagement)
            }
            is ErrorResult -> reducer.reduce { state.copy(engagementLoading = false, engagementError = true) }
            is Loading -> Unit
        }
    }

    /**
     * Celebrates the current streak at most once per day.
     */
    private suspend fun celebrateStreak(
        reducer: SimpleSyntax<HomeState, HomeEvent>,
        engagement: Engagement
    ) {
        val streak = engagement.streak
        // A streak counts only if played today and positive; a blank today would otherwise be
        // stored and compared as the celebration key.
        if (!streak.playedToday || streak.current <= 0 || engagement.today.isBlank()) return
        val alreadyCelebrated = engagementRepository.lastCelebratedDate() == engagement.today
        if (alreadyCelebrated) return

        // The date is saved before the state change, so a second refresh on the same day matches
        // at the check above and returns early.
        engagementRepository.setLastCelebratedDate(engagement.today)
        reducer.reduce { state.copy(celebrateStreak = streak.current) }
    }

    /** Records the streak reminder in the preferences and posts it as a side effect. */
    internal suspend fun postStreakReminder(
        reducer: SimpleSyntax<HomeState, HomeEvent>,
        engagement: Engagement
    ) {
        // The reminder needs a played streak of at least 1, notifications switched off, and a
        // preprompt not yet shown.
        if (engagement.streak.current < 1 || !engagement.streak.playedToday) return
        val enabled = preferencesDataStore.notificationsEnabledFlow.first()
        if (enabled) return
        if (preferencesDataStore.notificationPrepromptShownFlow.first()) return

        // Marking the preprompt as shown before posting means later refreshes stop at the check
        // above, so the reminder is posted once per stored flag.
        preferencesDataStore.setNotificationPrepromptShown()
        reducer.postSideEffect(PostStreakReminder)
    }

    /**
     * True in guest mode: no signed-in session (access token) is stored.
     */
    internal suspend fun readPreferenceValue(): Boolean {
        return !preferencesDataStore.isLoggedInFlow.first()
    }

    internal suspend fun resolveDisplayName(): String {
        // In guest mode the stored avatar is never read, and the result is empty.
        if (readPreferenceValue()) return ""

        val userDataValue = preferencesDataStore.userAvatarFlow.first()

        // A null avatar or one failing isValidImageUrl both yield an empty string, so callers only
        // ever get a valid image URL or an empty value.
        return if (userDataValue == null) {
            ""
        } else {
            if (isValidImageUrl(userDataValue)) {
                userDataValue
            } else {
                ""
            }
        }
    }
}
