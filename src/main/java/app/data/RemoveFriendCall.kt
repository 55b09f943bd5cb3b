package app.data

/** Removes a friend through the API of [FriendsRepositoryImpl]. */
class RemoveFriendCall(
  private val repository: FriendsRepositoryImpl,
  private val targetId: String
) {
  /**
   * Returns the API result unchanged; failures are not caught here.
   */
  suspend operator fun invoke() =
    repository.api.removeFriend(targetId)
}
