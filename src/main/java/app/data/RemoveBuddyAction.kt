/*
 * Removes the buddy with buddyId through the owner's api.
 */
package app.data

class RemoveBuddyAction(
    private val owner: EngagementRepositoryImpl,
    private val buddyId: String,
) {
    suspend operator fun invoke() = owner.api.removeBuddy(buddyId)
}
