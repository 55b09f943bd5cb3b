package app.data

/** Accepts a friend request through the API of [FriendsRepositoryImpl]. */
class AcceptFriendRequestCall(
  private val repository: FriendsRepositoryImpl,
  private val targetId: String
) {
  /**
   * Returns the API result unchanged; failures are not caught here.
   */
  suspend operator fun invoke() =
    repository.api.acceptFriendRequest(targetId)
}
