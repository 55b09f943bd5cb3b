package app.data

/** Blocks a user through the API of [FriendsRepositoryImpl]. */
class BlockUserCall(
  private val repository: FriendsRepositoryImpl,
  private val targetId: String
) {
  /**
   * Returns the API result unchanged; failures are not caught here.
   */
  suspend operator fun invoke() =
    repository.api.blockUser(targetId)
}
