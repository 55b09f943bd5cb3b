package gameconfig

import org.json.JSONObject

/**
 * The game config (`GET api/settings/game-config`, BotConfigClient.KEY_CONFIG) as last cached: the
 * application loads it from the bot roster's cache at start.
 */
object GameConfigStore {
    /** The config's `data` object; null until a cached config is loaded. */
    @Volatile
    var data: JSONObject? = null
        private set

    /** Reads [json], the cached config document; a missing or unreadable one leaves the store as it is. */
    fun load(json: String?) {
        if (json.isNullOrBlank()) return
        data = runCatching { JSONObject(json).optJSONObject("data") }.getOrNull() ?: data
    }
}
