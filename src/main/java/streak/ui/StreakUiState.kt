package streak.ui

import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.domain.repository.Engagement

/**
 * Defaults describe the state before data arrives. The buddy filters are independent, so a buddy
 * with more than one flag set appears in each matching list.
 */
data class StreakUiState(
    val engagement: Engagement? = null,
    val loading: Boolean = true,
    val error: Boolean = false,
    val goal: Int = 0,
    val claiming: Set<String> = emptySet(),
    val friends: List<Friend> = emptyList(),
    /** A null list is treated as empty by the filters below. */
    val buddies: List<Buddy>? = null,
    val buddiesError: Boolean = false,
    val buddyBusy: Set<String> = emptySet(),
) {
    /** Buddies whose request was accepted. */
    val acceptedBuddies: List<Buddy> get() = buddies.orEmpty().filter { it.accepted }

    /** Buddies with an incoming request. */
    val incomingBuddies: List<Buddy> get() = buddies.orEmpty().filter { it.incoming }

    /** Buddies with an outgoing request. */
    val outgoingBuddies: List<Buddy> get() = buddies.orEmpty().filter { it.outgoing }
}
