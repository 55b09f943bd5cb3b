/*
 * Fetches ICE server settings for voice from the game API using the activity's token as a bearer
 * header. It returns the first server entry that has both a username and a credential as an
 * IceServerConfig. It returns null on any request error, non-success status or parse failure.
 */
package app.game.screen

import okhttp3.Request
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import okhttp3.OkHttpClient
import voice.IceServerConfig
import org.json.JSONObject

class IceServerFetcher(private val activity: SnakesActivity) {
    suspend operator fun invoke(): IceServerConfig? {
        // Request errors return null before any response exists, so the use block below only runs
        // on an open response.
        val response = try {
            val bundle = Request.Builder()
            bundle.url(NetworkModule.hostUrl("https://api.boardgames.example") + "/api/game/ice-servers")
            bundle.header("Authorization", "Bearer ${activity.token}")
            OkHttpClient().newCall(bundle.build()).execute()
        } catch (e: Exception) {
            return null
        }

        return try {
            // use closes the response on every path, including the early null returns inside the
            // block.
            response.use { r ->
                if (!r.isSuccessful) return null
                val body = r.body?.string() ?: ""
                val iceServers = JSONObject(body).optJSONObject("data")?.optJSONArray("iceServers")
                    ?: return null
                for (i in 0 until iceServers.length()) {
                    val server = iceServers.getJSONObject(i)
                    // Entries without credentials are skipped, so if the first entry has only urls
                    // and the second has all three fields, the second is returned; a missing urls
                    // array throws and ends in the outer catch as null.
                    if (!server.has("username") || !server.has("credential")) continue
                    val urlsArray = server.getJSONArray("urls")
                    val urls = (0 until urlsArray.length()).map { urlsArray.getString(it) }
                    return IceServerConfig(urls, server.getString("username"), server.getString("credential"))
                }
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
