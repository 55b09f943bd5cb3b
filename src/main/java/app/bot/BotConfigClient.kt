package app.bot

import com.zalritec.khelwala.core.network.di.NetworkModule
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Pulls bot names and avatars from the game-config endpoint
 * (`GET /api/settings/game-config`).
 */
object BotConfigClient {
    /** Single-thread background executor, created on first use. */
    val executor by lazy(LazyProvider.EXECUTOR)

    val cacheLoaded = AtomicBoolean(false)

    /** Cleared when a roster refresh ([BackgroundTask] kind 0) finishes. */
    val rosterLoading = AtomicBoolean(false)

    /** SharedPreferences file for the cached config and roster. */
    const val PREFS_NAME: String = "kw_bot_roster"

    /** Key for the last fetched config JSON. */
    const val KEY_CONFIG: String = "game_config_v1"

    /**
     * Key for the bot roster as one `slot\tname\tphoto` line per bot.
     */
    const val KEY_BOTS: String = "roster_v1"

    /**
     * Network GET of the game-config document. Returns the raw JSON string on a 2xx, or
     * `null` on any other response code.
     */
    fun fetchConfig(): String? {
        // trimEnd prevents a doubled slash when the base URL ends with one.
        val url = "${"https://api.games.example".trimEnd('/')}/api/settings/game-config"
        val conn = URL(NetworkModule.hostUrl(url)).openConnection() as HttpURLConnection
        try {
            // A stalled request is bounded to about 5 s connecting plus 6 s for each read.
            conn.connectTimeout = 5000
            conn.readTimeout = 6000
            // Reading responseCode sends the request. IOExceptions propagate to the caller.
            val code = conn.responseCode
            if (code !in 200..299) return null

            // The body is decoded as UTF-8 whatever charset the response declares.
            val reader = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8), 8 * 1024)
            return reader.use { it.readText() }
        } finally {
            // Also runs on the early null return, releasing the connection.
            conn.disconnect()
        }
    }

    /**
     * Pulls the `data.bots` array out of the config JSON and returns the profiles after
     * [BotRoster.dedupe], or `null` if the array is absent. Throws on malformed JSON.
     */
    fun parseBots(json: String): List<BotProfile>? {
        val data = JSONObject(json).optJSONObject("data")
        val arr = data?.optJSONArray("bots")
        if (arr == null) return null
        val out = ArrayList<BotProfile>(arr.length())
        for (i in 0 until arr.length()) {
            // Non-object entries are skipped but still advance i, which shifts the default slot of
            // later entries.
            val o = arr.optJSONObject(i) ?: continue
            // A missing slot defaults to the 1-based position, and a missing name becomes empty
            // and is dropped by dedupe. The isNull check stops optString turning a JSON null
            // avatar into the text "null".
            out.add(
                BotProfile(
                    slot = o.optInt("slot", i + 1),
                    name = o.optString("name"),
                    photo = if (o.isNull("avatar")) "" else o.optString("avatar"),
                ),
            )
        }
        // An empty or all-invalid array yields DEFAULTS, not an empty list.
        return BotRoster.dedupe(out)
    }
}
