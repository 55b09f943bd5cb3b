package com.zalritec.khelwala.feature.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.friends.BlockUserAction
import app.friends.FriendsAction
import app.friends.FriendsState
import app.friends.InitFriendsAction
import app.friends.ResetFriendsStateAction
import app.friends.SearchUsersIntent
import com.zalritec.khelwala.domain.repository.FriendsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.viewmodel.container

@HiltViewModel
class FriendsViewModel @Inject constructor(
	private val friendsRepository: FriendsRepository
) : ViewModel(), ContainerHost<FriendsState, FriendsAction> {

	override val container: Container<FriendsState, FriendsAction> =
		container(
			initialState = FriendsState(
				emptyList(), emptyList(), emptyList(), false, false, null,
				emptySet(), emptySet(), emptySet(), null
			),
			onCreate = { InitFriendsAction() }
		)

	private var searchJob: Job? = null
	private var loadJob: Job? = null

	// Running jobs that are cancelled when the view model is cleared
	private val actionJobs = LinkedHashMap<String, Job>()

	fun searchUsers(query: String) {
		// Cancel the earlier search first so a slower, stale query cannot finish after a newer
		// one, including when the new query is blank.
		searchJob?.cancel()
		// Whitespace-only input counts as blank and resets the state without starting a search.
		if (query.isBlank()) {
			intent { ResetFriendsStateAction() }
			return
		}
		searchJob = viewModelScope.launch { SearchUsersIntent(query) }
	}

	fun addFriend(userId: String, name: String) {
		intent { BlockUserAction(userId, name) }
	}

	override fun onCleared() {
		// The framework cancels viewModelScope jobs itself; jobs held in actionJobs are cancelled
		// here.
		for (job in actionJobs.values) {
			job.cancel()
		}
		actionJobs.clear()
	}

}
