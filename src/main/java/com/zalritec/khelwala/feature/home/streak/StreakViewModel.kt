package com.zalritec.khelwala.feature.home.streak

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.domain.repository.EngagementRepository
import com.zalritec.khelwala.domain.repository.FriendsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.auth2.PreferencesStore
import streak.ui.StreakUiState
import streak.ui.StreakEvent
import streak.ui.StreakInitializer
import streak.ui.BuddyRefreshTask
import streak.ui.ReloadStreakAction
import app.bot.Result

// StreakViewModel.kt — tracks engagement and friends, and invites the streak buddies
// stored in preferences.

@HiltViewModel
class StreakViewModel
@Inject
constructor(
    val engagementRepository: EngagementRepository,
    val friendsRepository: FriendsRepository,
    val prefs: PreferencesStore,
) : ViewModel() {

    // The initial state takes the repository's current engagement value, so the screen has data
    // before the collector below first emits.
    val _state =
        MutableStateFlow(
            StreakUiState(
                engagementRepository.engagement.value,
                true,
                false,
                0,
                emptySet(),
                emptyList(),
                null,
                false,
                emptySet(),
            )
        )
    val state: StateFlow<StreakUiState> = _state.asStateFlow()

    // There is no replay, so an event emitted while nothing is collecting is lost; the buffer lets
    // up to four events wait for a slow collector.
    private val _events = MutableSharedFlow<StreakEvent>(extraBufferCapacity = 4)
    val events: MutableSharedFlow<StreakEvent> = _events

    init {
        // Track the live engagement flow
        viewModelScope.launch {
            engagementRepository.engagement.collect { e -> _state.update { it.copy(engagement = e) } }
        }
        // Track friends and their stats
        viewModelScope.launch {
            friendsRepository.friends.collect { list -> _state.update { it.copy(friends = list) } }
        }
        viewModelScope.launch {
            StreakInitializer(this@StreakViewModel)
        }
        viewModelScope.launch { prefs.streakGoal.collect { goal -> _state.update { it.copy(goal = goal) } } }
        // Initial refresh
        viewModelScope.launch { engagementRepository.refresh() }
        // Load friends for the list
        viewModelScope.launch { friendsRepository.getFriends() }
        // Invite the buddies saved in preferences
        viewModelScope.launch { initializeBuddiesIfNeeded() }
    }

    private suspend fun initializeBuddiesIfNeeded() {
        val savedBuddies: List<String> =
            try {
                // A failed read counts as no saved buddies, so startup carries on without invites.
                prefs.consumeStreakBuddies()
            } catch (e: Exception) {
                emptyList()
            }

        // Invite at most five of the saved buddies
        val picks = savedBuddies.take(5)
        // The results are ignored, so a failed invite here is never reported. Seven saved buddies
        // means only the first five are invited.
        picks.forEach { engagementRepository.inviteBuddy(it) }
    }

    fun inviteFriend(friendId: String, action: suspend () -> Result<*>) {
        // A friend id already in buddyBusy returns at once: one buddy action at a time.
        if (_state.value.buddyBusy.contains(friendId)) return
        viewModelScope.launch { BuddyRefreshTask(this@StreakViewModel, action, friendId) }
    }

    /** The state under the name the buddy actions update. */
    val stateFlow: MutableStateFlow<StreakUiState> get() = _state

    /** Replaces the state with [block]'s copy of it (the flow collectors' update). */
    fun updateState(block: StreakUiState.() -> StreakUiState) = _state.update { it.block() }

    /** The events under the name the screen's collector reads. */
    val eventsFlow: MutableSharedFlow<StreakEvent> get() = _events

    /** Invites the buddies saved in preferences (the first start after sign-in). */
    suspend fun inviteFriends() = initializeBuddiesIfNeeded()

    /** Saves [goal] days as the streak goal; the goal screen then goes back. */
    suspend fun reloadStreak(goal: Int) = ReloadStreakAction(this, goal)
}
