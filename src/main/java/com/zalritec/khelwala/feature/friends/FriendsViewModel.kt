package com.zalritec.khelwala.feature.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.friends.BlockUserAction
import app.friends.FriendsAction
import app.friends.FriendsState
import app.friends.InitFriendsAction
import app.friends.ResetFriendsStateAction
import app.friends.SearchUsersIntent
import app.friends.SendFriendRequestIntent
import app.friends.FriendsStateReducer
import app.friends.OfferUndoReject
import app.friends.ShowMessage
import app.friends.loadFriends
import app.bot.SuccessResult
import com.zalritec.khelwala.R
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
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
	internal val friendsRepository: FriendsRepository
) : ViewModel(), ContainerHost<FriendsState, FriendsAction> {

	override val container: Container<FriendsState, FriendsAction> =
		container(
			initialState = FriendsState(
				emptyList(), emptyList(), emptyList(), false, false, null,
				emptySet(), emptySet(), emptySet(), null
			),
			onCreate = { InitFriendsAction(this@FriendsViewModel) }
		)

	private var searchJob: Job? = null
	internal var loadJob: Job? = null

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
		searchJob = viewModelScope.launch { with(SearchUsersIntent(this@FriendsViewModel, query)) { invoke() } }
	}

	fun addFriend(userId: String, name: String) {
		intent { BlockUserAction(this@FriendsViewModel, userId, name) }
	}

	override fun onCleared() {
		// The framework cancels viewModelScope jobs itself; jobs held in actionJobs are cancelled
		// here.
		for (job in actionJobs.values) {
			job.cancel()
		}
		actionJobs.clear()
	}

	/** The running jobs by id: a declined request's pending decline waits here for its Undo. */
	internal val activeJobs: MutableMap<String, Job> get() = actionJobs

	/** Sends a friend request to the user [userId] (a search result). */
	fun sendFriendRequest(userId: String) {
		intent { with(SendFriendRequestIntent(this@FriendsViewModel, userId)) { invoke() } }
	}

	/**
	 * Accepts or declines the request [requestId]. [afterUndo] marks a decline whose Undo time has
	 * passed: the request is already hidden, so it isn't marked busy.
	 */
	fun respondToFriendRequest(requestId: String, accept: Boolean, afterUndo: Boolean) {
		intent {
			if (!afterUndo) reduce { state.copy(processingRequestIds = state.processingRequestIds + requestId) }
			val result = if (accept) friendsRepository.acceptFriendRequest(requestId)
			else friendsRepository.rejectFriendRequest(requestId)
			if (result is SuccessResult) {
				reduce {
					state.copy(
						pendingRequests = state.pendingRequests.filterNot { it.id == requestId },
						resolvedRequestIds = state.resolvedRequestIds + requestId,
						processingRequestIds = state.processingRequestIds - requestId,
						rejectPendingIds = state.rejectPendingIds - requestId,
					)
				}
				if (accept) loadFriends(isRefresh = true)
			} else {
				// The request shows again, to be answered once more.
				reduce {
					state.copy(
						processingRequestIds = state.processingRequestIds - requestId,
						rejectPendingIds = state.rejectPendingIds - requestId,
					)
				}
				postSideEffect(ShowMessage(R.string.error_unknown, null))
			}
		}
	}

	/** Declines [requestId] with an Undo: the request hides now and the decline is sent when the Undo passes. */
	fun removeFriendRequest(requestId: String) {
		actionJobs.remove(requestId)?.cancel()
		actionJobs[requestId] = Job()
		intent {
			reduce { state.copy(rejectPendingIds = state.rejectPendingIds + requestId) }
			postSideEffect(OfferUndoReject(requestId))
		}
	}

	/** Undo of a decline: the request shows again and nothing is sent. */
	fun undoRejection(requestId: String) {
		actionJobs.remove(requestId)?.cancel()
		intent { reduce { FriendsStateReducer(requestId, 11)(this) } }
	}

}
