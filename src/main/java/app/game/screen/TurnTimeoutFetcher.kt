/*
 * Reads the turn timeout in seconds from the game-config endpoint. A network failure is logged and
 * gives null, as do a non-success status, a missing data object, or a value outside 1 to 300.
 */
package app.game.screen

import okhttp3.Request
import okhttp3.OkHttpClient
import okhttp3.Response
import com.zalritec.khelwala.core.network.di.NetworkModule
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import logging.Logger

class TurnTimeoutFetcher {
    suspend operator fun invoke(): Double? {
        val client: Response
        try {
            val bundle = Request.Builder()
            bundle.url(NetworkModule.hostUrl("https://api.boardgames.example") + "/api/settings/game-config")
            client = bundle.build().let {
                // callTimeout limits the whole call, including reading the body, to 4 seconds, so
                // a slow server gives null instead of stalling the caller.
                OkHttpClient.Builder().callTimeout(4L, TimeUnit.SECONDS)
                    .let { builder -> builder.build().newCall(it).execute() }
            }
        } catch (e: Exception) {
            Logger.debug("Snakes turn time: offline (${e.message})")
            return null
        }
        return try {
            client.use { response ->
                if (!response.isSuccessful) return null as Double?
                val body = response.body?.string() ?: ""
                // The NaN default marks a missing or non-numeric field, which the range check
                // below rejects.
                val data = JSONObject(body).optJSONObject("data") ?: return null as Double?
                val t = data.optDouble("snakesTurnTimeout", Double.NaN)
                // For example, 0.5 and 400 give null, while 30.0 is returned unchanged.
                if (t.isInfinite() || t.isNaN() || t !in 1.0..300.0) null else t
            }
        } catch (e: Exception) {
            Logger.debug("Snakes turn time: offline (${e.message})")
            null
        }
    }
}
