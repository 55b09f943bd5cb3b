package app.data

import com.zalritec.khelwala.core.network.api.SendFriendRequestBody

/** Sends a friend request through the API of [FriendsRepositoryImpl]. */
class SendFriendRequestCall(
  private val repository: FriendsRepositoryImpl,
  private val targetId: String
) {
  /**
   * Wraps targetId in a request body; failures are not caught here.
   */
  suspend operator fun invoke() =
    repository.api.sendFriendRequest(SendFriendRequestBody(targetId))
}
