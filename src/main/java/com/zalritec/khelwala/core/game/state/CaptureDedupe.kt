package com.zalritec.khelwala.core.game.state

/**
 * Suppresses duplicate capture events for the same killed pawn.
 * Stores the last capture timestamp per killed pawn and rejects a repeat
 * within [windowMs].
 */
class CaptureDedupe(
    private val windowMs: Long = DEFAULT_WINDOW_MS,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /**
     * Entries are never removed except by reset.
     */
    private val lastByPawn = HashMap<Int, Long>()

    /**
     * Registers a capture for [killedPawnId]. Returns true if it should be
     * processed (first occurrence inside the window), false if it is a
     * duplicate and must be ignored.
     */
    @Synchronized
    fun register(killedPawnId: Int): Boolean {
        val now = clock()
        val last = lastByPawn[killedPawnId]
        // Strict less-than: with the 3000 ms default, a repeat at 3999 after 1000 is dropped, one
        // at 4000 accepted. Dropped repeats keep the stored time.
        if (last != null && now - last < windowMs) return false
        lastByPawn[killedPawnId] = now
        return true
    }

    /** Clears history. */
    @Synchronized
    fun reset() = lastByPawn.clear()

    companion object {
        const val DEFAULT_WINDOW_MS = 3_000L
    }
}
