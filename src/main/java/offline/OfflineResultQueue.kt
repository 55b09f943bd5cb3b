/*
 * Keeps a bounded list of offline game results in shared preferences and announces each newly
 * accepted result. Every change goes through load, which fills an in-memory cache from the stored
 * JSON array once; the change is then made to that cached list, and save writes it back. Reads and
 * changes are serialized on lock, and the event is emitted after the lock is released. sizeFlow
 * follows the list length whenever the list is pruned or saved.
 */
package offline

import json.toJson
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import logging.Logger

class OfflineResultQueue(
    private val store: SharedPrefsStore,
) {
    /**
     * Source of the current time for the age cutoff in prune.
     */
    private val clock: () -> Long = System::currentTimeMillis
    internal val lock = Any()
    /**
     * Null until the first load; after that, load returns this same list, so callers change it in
     * place.
     */
    private var cache: MutableList<OfflineResult>? = null
    private val sizeState = MutableStateFlow(0)
    val sizeFlow = sizeState.asStateFlow()
    /**
     * Holds up to 8 undelivered events, and a ninth evicts the oldest, so tryEmit neither suspends
     * nor fails.
     */
    private val resultEvents = MutableSharedFlow<OfflineResult>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val resultFlow = resultEvents.asSharedFlow()

    init {
        synchronized(lock) { sizeState.value = load().size }
    }

    fun add(result: OfflineResult) {
        synchronized(lock) {
            val list = load()
            // A result already queued under the same client id is neither stored nor emitted again
            if (list.any { it.clientId == result.clientId }) return
            list.add(result)
            // Trims from the front, where the earliest-added entries sit, so at most 300 remain.
            while (list.size > MAX_RESULTS) list.removeAt(0)
            save(list)
        }
        // Reached only for accepted results, because duplicates returned above.
        resultEvents.tryEmit(result)
    }

    fun load(): MutableList<OfflineResult> {
        cache?.let { return it }
        val raw = store.prefs.getString(KEY_QUEUE, null)
        val parsed: MutableList<OfflineResult> =
            if (raw.isNullOrBlank()) {
                mutableListOf()
            } else {
                runCatching {
                    val arr = JSONArray(raw)
                    (0 until arr.length()).mapNotNull { i ->
                        val o = arr.optJSONObject(i) ?: return@mapNotNull null
                        val clientId = o.optString("clientId")
                        val gameType = o.optString("gameType")
                        if (
                            clientId.isBlank() ||
                            gameType.isBlank()
                        ) {
                            // An entry without clientId or gameType is dropped, while the other
                            // fields fall back to defaults.
                            return@mapNotNull null
                        }
                        // A missing finishedAt defaults to 0, which lies before any cutoff, so
                        // prune removes such entries.
                        OfflineResult(
                            clientId,
                            gameType,
                            o.optString("mode", "ai"),
                            o.optBoolean("won", false),
                            o.optInt("players", 2),
                            o.optLong("finishedAt", 0L),
                            o.optInt("durationSec", 0),
                        )
                    }.toMutableList()
                }.getOrElse {
                    // Any parse exception, such as text that is not a JSON array, discards the
                    // whole stored queue.
                    Logger.warn(it, "OfflineResultQueue: corrupt store, starting empty")
                    mutableListOf()
                }
            }
        cache = parsed
        // Pruning runs here only while the cache is being filled, because later calls return at
        // the cache check.
        prune(parsed)
        return parsed
    }

    private fun save(list: MutableList<OfflineResult>) {
        // The size is published before the write, so it matches the list even if persisting fails.
        sizeState.value = list.size
        runCatching {
            // apply() commits asynchronously, and later loads read the cached list, not the stored
            // text.
            store.prefs.edit().putString(KEY_QUEUE, toJson(list)).apply()
        }.onFailure { Logger.warn(it, "OfflineResultQueue: save failed") }
    }

    internal fun prune(list: MutableList<OfflineResult>) {
        // MAX_AGE_MS is 14 days, or 1,209,600,000 ms. With now = 1,300,000,000,000, anything that
        // finished before 1,298,790,400,000 is dropped.
        val cutoff = clock() - MAX_AGE_MS
        // Writes back only when something was removed.
        if (list.removeAll { r -> r.finishedAt < cutoff }) save(list)
        sizeState.value = list.size
    }

    fun removeResults(clientIds: ArrayList<String>) {
        if (clientIds.isEmpty()) return
        synchronized(lock) {
            // A set makes each membership check constant time, and ids not in the queue are
            // ignored.
            val drop = clientIds.toHashSet()
            val list = load()
            if (list.removeAll { it.clientId in drop }) {
                save(list)
            }
        }
    }

    companion object {
        private const val KEY_QUEUE = "queue"
        private const val MAX_RESULTS = 300
        private const val MAX_AGE_MS = 14L * 24 * 60 * 60 * 1000
    }
}
