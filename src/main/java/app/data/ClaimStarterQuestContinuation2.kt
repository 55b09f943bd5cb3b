/*
 * Defers the starter quest claim through the owner's API until invoked.
 */
package app.data

class ClaimStarterQuestContinuation2(val owner: EngagementRepositoryImpl) : suspend () -> Any {
    override suspend fun invoke(): Any {
        return owner.api.claimStarterQuest()
    }
}
