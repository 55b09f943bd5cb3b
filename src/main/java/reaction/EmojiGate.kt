package reaction

import android.os.SystemClock

/** Keeps a player from flooding the room with reactions: one send per [intervalMillis]. */
class EmojiGate(private val intervalMillis: Long = 1_000L) {
    private var lastSent = Long.MIN_VALUE

    /** True (and counted as a send) when the last allowed send is at least [intervalMillis] ago. */
    @Synchronized
    fun isAllowed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastSent != Long.MIN_VALUE && now - lastSent < intervalMillis) return false
        lastSent = now
        return true
    }
}
