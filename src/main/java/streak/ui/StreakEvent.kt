package streak.ui

/**
 * One-off events of the streak screens: a milestone claimed ([Claimed]), an error to show
 * ([StreakError], a message resource), the goal saved ([ReloadedEvent]).
 */
interface StreakEvent {
    /** The goal was saved; the goal screen goes back. */
    object ReloadedEvent : StreakEvent

    /** Nothing to show. */
    object IgnoredEvent : StreakEvent

    /** A buddy invite failed with [msg]. */
    data class InviteFailed(val msg: String) : StreakEvent
}
