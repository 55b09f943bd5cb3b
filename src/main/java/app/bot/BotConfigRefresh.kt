package app.bot

import android.content.Context
import logging.Logger

/**
 * BackgroundTask's kind 0, the bot roster refresh, moved out of BackgroundTask.kt (whose other kinds are
 * AppCompat's locale sync internals under obfuscated names, left out) for the application's start.
 */
class BotConfigRefresh(private val kind: Int, private val context: Context) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                try {
                    // A non-2xx response returns early. The finally block still clears
                    // rosterLoading.
                    val json = BotConfigClient.fetchConfig() ?: return

                    val editor = context.getSharedPreferences(BotConfigClient.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    // The raw JSON is cached only when this check passes. The roster below is
                    // applied either way.
                    if (json.isNotBlank()) {
                        editor.putString(BotConfigClient.KEY_CONFIG, json)
                    }

                    BotConfigClient.parseBots(json)?.let { bots ->
                        val deduped = BotRoster.dedupe(bots)
                        // Published through a volatile field, so other threads see the whole new
                        // list.
                        BotRoster.current = deduped
                        // Stored in ProfileSerializer's line format, the form parseRoster reads
                        // back.
                        editor.putString(BotConfigClient.KEY_BOTS, deduped.joinToString("\n", transform = ProfileSerializer))
                    }
                    // apply() writes asynchronously. A throw before this line leaves neither key
                    // saved.
                    editor.apply()
                } catch (t: Throwable) {
                    Logger.info("Bot roster refresh skipped: ${t.message}")
                } finally {
                    // Cleared on every exit path, including the early return and any exception.
                    BotConfigClient.rosterLoading.set(false)
                }
            }
        }
    }
}
