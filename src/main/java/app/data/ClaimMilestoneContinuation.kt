/*
 * Defers claiming the given milestone number through the owner's API until invoked.
 */
package app.data

class ClaimMilestoneContinuation(val owner: EngagementRepositoryImpl, val milestone: Int) : suspend () -> Any {
    override suspend fun invoke(): Any {
        return owner.api.claimMilestone(milestone)
    }
}
