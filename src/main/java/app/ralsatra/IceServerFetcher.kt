/*
 * Requests ICE servers from the game API with the activity's bearer token and turns the first
 * entry that has both a username and a credential into an IceServerConfig. The call blocks on
 * execute(), so callers run it on an IO dispatcher, as setupVoice does.
 */
package app.ralsatra

import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import voice.IceServerConfig

/** Loads the first ICE server that has credentials; null on any failure. */
suspend fun fetchIceServer(activity: RalsatraActivity): IceServerConfig? =
    try {
        val response =
            OkHttpClient()
                .newCall(
                    Request.Builder()
                        .url(
                            com.zalritec.khelwala.core.network.di.NetworkModule.hostUrl("https://api.games.example/api/game/ice-servers")
                        )
                        .header("Authorization", "Bearer " + activity.token)
                        .build(),
                )
                .execute()
        response.use { r ->
            if (!r.isSuccessful) {
                null
            } else {
                // A missing data or iceServers object also yields null. An entry that has
                // credentials but no urls array throws, which ends the whole lookup in the catch
                // instead of moving on to the next server.
                JSONObject(r.body?.string() ?: "").optJSONObject("data")
                    ?.optJSONArray("iceServers")?.let { servers ->
                        (0 until servers.length()).firstNotNullOfOrNull { i ->
                            val server = servers.getJSONObject(i)
                            if (!server.has("username") || !server.has("credential")) {
                                null
                            } else {
                                IceServerConfig(
                                    urls =
                                        server.getJSONArray("urls").let { urls ->
                                            (0 until urls.length()).map(urls::getString)
                                        },
                                    username = server.getString("username"),
                                    credential = server.getString("credential"),
                                )
                            }
                        }
                    }
            }
        }
    } catch (e: Exception) {
        // Network errors and failures to read or parse the body all end here.
        null // no ICE server -> no voice
    }
