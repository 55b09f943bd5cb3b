/*
 * Defers claiming the given challenge through the owner's API until invoked.
 */
package app.data

class ClaimChallengeContinuation(val owner: EngagementRepositoryImpl, val challengeId: String) : suspend () -> Any {
    override suspend fun invoke(): Any {
        return owner.api.claimChallenge(challengeId)
    }
}
