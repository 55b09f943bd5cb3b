/*
 * Defers unblocking the given user through the friends repository's API until invoked.
 */
package app.data

class UnblockUserContinuation2(val owner: FriendsRepositoryImpl, val userId: String) : suspend () -> Any {
    override suspend fun invoke(): Any {
        return owner.api.unblockUser(userId)
    }
}
