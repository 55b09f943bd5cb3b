/*
 * Defers fetching the buddy list through the owner's API until invoked.
 */
package app.data

class GetBuddiesContinuation2(val owner: EngagementRepositoryImpl) : suspend () -> Any {
    override suspend fun invoke(): Any {
        return owner.api.getBuddies()
    }
}
