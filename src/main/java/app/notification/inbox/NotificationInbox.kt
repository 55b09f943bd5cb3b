package app.notification.inbox

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Local, device-only notification inbox. Persisted as JSON in the app's files directory
 * (`notification_inbox.json`); on load the entries are sorted newest first and capped.
 *
 * The rewrite runs on a background scope, serialized by a mutex.
 */
object NotificationInbox {
    /**
     * SupervisorJob keeps one failed save from cancelling the scope for later saves.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val saveLock = Mutex()
    private val inboxState = MutableStateFlow<List<InboxItem>>(emptyList())
    /** Read-only view exposed for UI collection. */
    val inbox: StateFlow<List<InboxItem>> = inboxState.asStateFlow()

    @Volatile private var file: File? = null

    /** Load the persisted inbox exactly once per process. */
    /** The inbox's items, as the navigation host reads them for the unread count. */
    val items: StateFlow<List<InboxItem>> get() = inbox

    /** Loads the inbox, as the navigation host calls it once. */
    fun init(context: Context) = load(context)

    fun load(context: Context) {
        // Lock-free fast path. A non-null file already means inboxState holds the loaded list.
        if (file != null) return
        synchronized(this) {
            if (file != null) return
            val f = File(context.applicationContext.filesDir, FILE_NAME)
            val loaded = try {
                if (f.exists()) listFromJsonArray(f.readText()) else emptyList()
            } catch (e: Exception) {
                Logger.error(e, "Inbox file unreadable; starting empty")
                emptyList()
            }
            inboxState.value = loaded
            // Assigned last, so the unlocked check above never sees a file before the list is set.
            file = f
        }
    }

    /** Mutate the inbox and schedule a serialized rewrite in the background. UI-safe. */
    fun update(context: Context, transform: (List<InboxItem>) -> List<InboxItem>) {
        load(context)
        val current = inboxState.value
        inboxState.update(transform)
        if (inboxState.value === current) return // transform returned the identical list (no-op)
        scope.launch {
            saveLock.withLock {
                try {
                    val target = file ?: return@launch
                    // A sibling temp file is written first, so a crash mid-write leaves the
                    // previous JSON intact.
                    val tmp = File(target.parentFile, FILE_NAME + ".tmp")
                    // Reads the latest state rather than this call's snapshot, so queued saves all
                    // write the newest list.
                    tmp.writeText(listToJsonArray(inboxState.value))
                    // If the rename fails, the contents are copied over directly and the temp file
                    // is removed.
                    if (!tmp.renameTo(target)) {
                        target.writeText(tmp.readText())
                        tmp.delete()
                    }
                } catch (e: Exception) {
                    Logger.error(e, "Inbox save failed")
                }
            }
        }
    }

    private fun listToJsonArray(items: List<InboxItem>): String {
        val arr = JSONArray()
        for (it in items) {
            val o = JSONObject()
            o.put("id", it.id)
            o.put("type", it.type)
            o.put("title", it.title)
            o.put("body", it.body)
            // Null fields are omitted, and the reader maps a missing key back to null through the
            // empty-string check.
            if (it.imageUrl != null) o.put("imageUrl", it.imageUrl)
            o.put("deepLink", it.deepLink)
            if (it.category != null) o.put("category", it.category)
            o.put("receivedAt", it.receivedAt)
            o.put("read", it.read)
            arr.put(o)
        }
        return arr.toString()
    }

    private fun listFromJsonArray(json: String): List<InboxItem> {
        val arr = JSONArray(json)
        val out = ArrayList<InboxItem>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Entries without a non-empty id are dropped. A missing deepLink becomes "home".
            val id = o.optString("id").takeIf { it.isNotEmpty() } ?: continue
            out.add(
                InboxItem(
                    id = id,
                    type = o.optString("type"),
                    title = o.optString("title"),
                    body = o.optString("body"),
                    imageUrl = o.optString("imageUrl").takeIf { it.isNotEmpty() },
                    deepLink = o.optString("deepLink", "home"),
                    category = o.optString("category").takeIf { it.isNotEmpty() },
                    receivedAt = o.optLong("receivedAt"),
                    read = o.optBoolean("read"),
                ),
            )
        }
        // A missing receivedAt reads as 0 and sorts last. For example, 150 stored entries load as
        // the 100 newest.
        return out.sortedByDescending { it.receivedAt }.take(INBOX_MAX)
    }

    private const val FILE_NAME = "notification_inbox.json"
    private const val INBOX_MAX = 100
}
