/*
 * Wraps accepting the given user as a buddy in a suspendable call.
 */
package app.data

class AcceptBuddyContinuation2(val owner: EngagementRepositoryImpl, val userId: String) : suspend () -> Any {
    override suspend fun invoke(): Any {
        return owner.api.acceptBuddy(userId)
    }
}
