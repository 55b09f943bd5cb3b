package app.data

/** Rejects a friend request through the API of [FriendsRepositoryImpl]. */
class RejectFriendRequestCall(
  private val repository: FriendsRepositoryImpl,
  private val targetId: String
) {
  /**
   * Returns the API result unchanged; failures are not caught here.
   */
  suspend operator fun invoke() =
    repository.api.rejectFriendRequest(targetId)
}
