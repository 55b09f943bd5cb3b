/*
 * Runs one deferred action against a GameEventBroadcaster as a no-argument function for the job
 * queue. Kind 0 sends an unsequenced connected message. Kind 1 cancels timers, detaches the room
 * and drops it from OfflineRooms. Kind 2 advances the game by a GameTick, and any other value runs
 * the board-load timeout.
 */
package app.game2

import game.core.GameTick

// Deferred room actions run from the job queue; `kind` selects which one runs.
internal class RoomActions(
    private val kind: Int,
    private val room: GameEventBroadcaster,
) : () -> Unit {
    /**
     * The arguments are swapped, so RoomActions(events, 1) equals RoomActions(1, events).
     */
    constructor(room: GameEventBroadcaster, kind: Int) : this(kind, room)

    override fun invoke() {
        when (kind) {
            0 -> connect()
            1 -> performRemove()
            2 -> expire()
            else -> loadTimedOut()
        }
    }

    private fun connect() {
        room.sendUnsequenced(
            "connected",
            payloadOf(
                "userId" to room.userId,
                "serverTime" to System.currentTimeMillis(),
            ),
        )
    }

    private fun performRemove() {
        // Timers clear even with no room left, so a repeat call only does this.
        room.endTimer?.cancel()
        room.endTimer = null
        val currentRoom = room.room ?: return
        room.room = null
        room.expiryTimer?.cancel()
        room.expiryTimer = null
        RoomRemover(currentRoom.roomId)
    }

    private fun expire() {
        if (room.closed) return
        val currentRoom = room.room ?: return
        val now = System.currentTimeMillis()
        // Skipped once closed; the events from advanceGame go straight to processEvents.
        room.processEvents(room.config.advanceGame(currentRoom, GameTick, now))
    }

    // Aborts a started game when not every human player loaded the board in time.
    private fun loadTimedOut() {
        room.turnTimer = null
        val currentRoom = room.room ?: return
        if (!currentRoom.started) return

        val missing = currentRoom.players
            .filter { !(it.boardLoaded) && !(it.isAi) }
            .map { it.userId }
            .takeIf { it.isNotEmpty() }
        // Only humans without a loaded board count; AI seats never block.
        if (missing == null) return

        room.send(
            "game_aborted",
            payloadOf(
                "reason" to "board_load_timeout",
                "message" to "Game cancelled. Not all players loaded in time.",
                "missing" to missing,
            ),
            false,
        )
        // started = false makes a repeat run return early.
        currentRoom.status = "abandoned"
        currentRoom.started = false
    }
}
