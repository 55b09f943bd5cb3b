/*
 * Wraps a buddy and a callback as a no-argument function that passes the buddy's id to the
 * callback when invoked.
 */
package streak.ui

import com.zalritec.khelwala.domain.repository.Buddy

class BuddyClickAction(
    private val onBuddyAction: (String) -> Unit,
    private val buddy: Buddy,
    private val variant: Int,
) : (() -> Unit) {
    override fun invoke() {
        when (variant) {
            0 -> onBuddyAction(buddy.id)
            1 -> onBuddyAction(buddy.id)
            else -> onBuddyAction(buddy.id)
        }
    }
}
