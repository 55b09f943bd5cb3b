/*
 * Wraps the query string in a BuddyInviteRequest and sends it through the owner's API when
 * invoked.
 */
package app.data

import com.zalritec.khelwala.core.network.model.BuddyInviteRequest

class InviteBuddyContinuation(val owner: EngagementRepositoryImpl, val query: String) : suspend () -> Any {
    override suspend fun invoke(): Any {
        return owner.api.inviteBuddy(BuddyInviteRequest(query))
    }
}
