/*
 * Fetches TURN credentials from the game server on the IO dispatcher. If the activity has no voice
 * manager yet and is still alive, it then builds one whose outgoing signals go through the
 * activity and whose incoming signals come from the activity's web socket. A failed fetch leaves
 * the manager with null ice servers, and a failed setup is logged while the game carries on
 * without voice.
 */
package app.game

import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.network.di.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import voice.TurnCredentials
import voice.VoiceManager

/**
 * Starts voice chat for the current game session.
 * Does nothing if voice is already running or the activity is finishing or destroyed.
 */
internal class VoiceSessionStarter(private val activity: GameActivity) {

    suspend fun start() {
        val iceServers = fetchTurnCredentials()

        // Checked after the suspended fetch, since the activity may have finished or gained a
        // manager while the request ran.
        if (activity.voiceManager == null && !activity.isFinishing && !activity.isDestroyed) {
            try {
                val signaling = { type: String, to: String, payload: String ->
                    activity.sendVoiceSignal(type, to, payload)
                }
                val manager = VoiceManager(
                    context = activity.applicationContext,
                    localPlayerId = activity.userId,
                    signaling = signaling,
                    iceServers = iceServers,
                    onPeersChanged = { activity.updateVoiceUi() },
                )
                // Set before start() so that any signal arriving once the manager has started
                // already has a handler.
                activity.webSocket.setOnVoiceSignal { type, from, payload -> manager.handleSignal(type, from, payload) }
                activity.voiceManager = manager
                manager.start(activity.voicePeerIds())
                activity.updateVoiceUi()
            } catch (e: Exception) {
                Logger.error(e, "startVoice failed — game unaffected")
            }
        }
    }

    /**
     * Returns the first entry holding both username and credential, or null on a non-2xx status, a
     * missing body, data or iceServers field, no such entry, or any thrown exception.
     */
    private suspend fun fetchTurnCredentials(): TurnCredentials? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(NetworkModule.hostUrl("https://api.gameserver.example/api/game/ice-servers"))
                .addHeader("Authorization", "Bearer ${activity.authToken}")
                .build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val body = response.body ?: return@withContext null
                val data = JSONObject(body.string()).optJSONObject("data")
                    ?: return@withContext null
                val iceArray = data.optJSONArray("iceServers") ?: return@withContext null
                for (i in 0 until iceArray.length()) {
                    val server = iceArray.getJSONObject(i)
                    // With entries [A lacking a credential, B having both], A is skipped and B is
                    // returned.
                    if (!server.has("username") || !server.has("credential")) continue
                    // If the chosen entry has no urls array, getJSONArray throws, and the catch
                    // below turns that into null.
                    val urls = server.getJSONArray("urls").let { a ->
                        (0 until a.length()).map { a.getString(it) }
                    }
                    return@withContext TurnCredentials(
                        urls = urls,
                        username = server.getString("username"),
                        credential = server.getString("credential"),
                    )
                }
                null
            }
        } catch (e: Exception) {
            Logger.error(e, "fetchTurnCredentials failed — STUN only")
            null
        }
    }
}
