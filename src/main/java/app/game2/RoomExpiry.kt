package app.game2

import game.core.TimerExpired

internal class RoomExpiry(
    private val room: GameEventBroadcaster,
    private val deadlineMillis: Long,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so the fired timer is dropped even when the room is gone or closed.
        room.expiryTimer = null
        val currentRoom = room.room ?: return
        if (room.closed) return
        // A timer that fires early still reports its scheduled deadline.
        val now = maxOf(System.currentTimeMillis(), deadlineMillis)
        room.processEvents(room.config.advanceGame(currentRoom, TimerExpired, now))
    }
}
