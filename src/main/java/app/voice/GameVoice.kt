package app.voice

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.zalritec.khelwala.core.network.di.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import voice.IceServerConfig
import voice.SessionEvents
import voice.VoiceManager

/** The mic of an online game's voice chat as a screen shows it: muted or not, and the button's toggle. */
class VoiceState(val isMuted: Boolean, val toggle: () -> Unit)

/**
 * Voice chat for an online game's screen: while [enabled], a [VoiceManager] signals over [signaling] (the game's
 * room socket), with the ICE servers of `api/game/ice-servers`; [onSignal] hands the socket's `voice_*` messages
 * to it (null when the screen leaves). Null when voice is off, so the screen shows no mic.
 */
@Composable
fun rememberGameVoice(
    enabled: Boolean,
    signaling: SessionEvents?,
    onSignal: (((String, JSONObject) -> Unit)?) -> Unit,
    userId: String,
    token: String,
): VoiceState? {
    if (!enabled || signaling == null) return null
    val context = LocalContext.current.applicationContext
    val manager = remember(signaling) { mutableStateOf<VoiceManager?>(null) }
    val muted = remember(signaling) { mutableStateOf(false) }
    val permissionResult = remember(signaling) { Channel<Boolean>(Channel.CONFLATED) }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { permissionResult.trySend(it) }
    LaunchedEffect(signaling) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permission.launch(Manifest.permission.RECORD_AUDIO)
            permissionResult.receive()
        }
        val config = withContext(Dispatchers.IO) { fetchIceServer(token) }
        val voice = VoiceManager(context, userId, signaling, config) {}
        try {
            onSignal(voice::handleSignal)
            withContext(Dispatchers.IO) { voice.start(emptyList()) }
            manager.value = voice
            awaitCancellation()
        } finally {
            onSignal(null)
            manager.value = null
            voice.stop()
        }
    }
    return VoiceState(muted.value) {
        manager.value?.let {
            muted.value = !muted.value
            it.setMuted(muted.value)
        }
    }
}

/** The first ICE server of `api/game/ice-servers` with credentials (the TURN server); null without one. */
fun fetchIceServer(token: String): IceServerConfig? = try {
    val request = Request.Builder()
        .url(NetworkModule.baseUrl + "api/game/ice-servers")
        .header("Authorization", "Bearer $token")
        .build()
    OkHttpClient().newCall(request).execute().use { response ->
        if (!response.isSuccessful) return null
        val servers = JSONObject(response.body?.string() ?: "").optJSONObject("data")?.optJSONArray("iceServers")
            ?: return null
        (0 until servers.length()).firstNotNullOfOrNull { i ->
            val server = servers.getJSONObject(i)
            if (!server.has("username") || !server.has("credential")) return@firstNotNullOfOrNull null
            val urls = server.getJSONArray("urls")
            IceServerConfig((0 until urls.length()).map(urls::getString), server.getString("username"), server.getString("credential"))
        }
    }
} catch (e: Exception) {
    Logger.warn(e, "ICE servers not loaded; STUN only")
    null
}
