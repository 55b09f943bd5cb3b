/*
 * Builds an offline result for a game that just finished and adds it to a single process-wide
 * queue stored in the offline-results preferences. Any failure along the way is caught and logged.
 */
package offline

import android.content.Context
import java.util.UUID
import logging.Logger

object OfflineResultRecorder {
    @Volatile
    private var cachedQueue: OfflineResultQueue? = null

    @JvmStatic
    fun enqueue(
        context: Context,
        gameType: String,
        mode: String,
        won: Boolean,
        players: Int,
        startedAt: Long,
    ) {
        runCatching {
            val now = System.currentTimeMillis()
            // Counts outside 1..4 are clamped, so 6 becomes 4 and 0 becomes 1.
            val playerCount = players.coerceIn(1, 4)
            // A fresh random UUID per call keeps add's duplicate check from matching. Duration is
            // in whole seconds, so 90,500 ms gives 90, and a startedAt later than now gives 0.
            getQueue(context).add(
                OfflineResult(
                    UUID.randomUUID().toString(),
                    gameType,
                    mode,
                    won,
                    playerCount,
                    now,
                    ((now - startedAt).coerceAtLeast(0L) / 1000L).toInt(),
                ),
            )
            Logger.info("Offline result queued: $gameType/$mode won=$won players=$playerCount")
        }.onFailure { Logger.warn(it, "Offline result not queued") }
    }

    fun getQueue(context: Context): OfflineResultQueue {
        // The fast path reads the volatile field without locking, and the synchronized block
        // checks again so only one queue gets created.
        cachedQueue?.let { return it }
        return synchronized(this) {
            cachedQueue ?: OfflineResultQueue(
                SharedPrefsStore(0, context.applicationContext),
            ).also { cachedQueue = it }
        }
    }
}
