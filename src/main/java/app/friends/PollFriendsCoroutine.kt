package app.friends

import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.simple.intent

class PollFriendsCoroutine(
    private val model: FriendsViewModel,
) {
    // Refreshes friends and pending requests every 12 seconds, starting after the first interval.
    suspend fun run() {
        delay(12000L)
        // Loops until the calling coroutine is cancelled; each delay is where cancellation takes
        // effect.
        while (true) {
            model.loadFriends(isRefresh = true)
            model.loadFriendRequests()
            delay(12000L)
        }
    }
}
