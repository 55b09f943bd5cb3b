/*
 * Registers and unregisters this device's push token with the auth API. It remembers the last
 * user-and-token pair sent so that repeat registrations are skipped. The launcher methods start
 * fire-and-forget coroutines on an IO scope, running the top-level sync and upload functions,
 * which then decide whether to call registerDevice or unregisterDevice. A mutex serializes those
 * two calls, so the remembered key always matches the last completed request.
 */
package app.notification

import android.os.Build
import com.zalritec.khelwala.core.network.api.RegisterDeviceRequest
import com.zalritec.khelwala.core.network.api.UnregisterDeviceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger

internal object PushTokenManager {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    @Volatile
    private var lastRegisteredToken: String? = null

    fun syncToken(entryPoint: PushEntryPoint) {
        // Qualified so the top-level suspend function is called, not this launcher.
        scope.launch { app.notification.syncToken(entryPoint) }
    }

    fun uploadTokenForUser(entryPoint: PushEntryPoint, token: String) {
        scope.launch { uploadToken(entryPoint, token) }
    }

    suspend fun registerDevice(entryPoint: PushEntryPoint, userId: String, token: String) {
        mutex.withLock {
            val key = "$userId|$token"
            // The same user and token as the last success skips the network call, while a
            // different user with the same token yields a new key such as "u2|tok" and registers
            // again.
            if (lastRegisteredToken == key) return
            val api = entryPoint.authApi()
            api.registerDevice(
                RegisterDeviceRequest(
                    fcmToken = token,
                    deviceModel = Build.MODEL,
                    osVersion = Build.VERSION.RELEASE
                )
            )
            // This is set only after the request returns, so a thrown call leaves the key
            // unchanged and a later sync retries.
            lastRegisteredToken = key
            Logger.info("FCM token registered (${token.take(10)}…)")
        }
    }

    suspend fun unregisterDevice(entryPoint: PushEntryPoint, token: String) {
        mutex.withLock {
            val api = entryPoint.authApi()
            api.unregisterDevice(UnregisterDeviceRequest(token = token))
            // Clearing the key makes the next registerDevice send again, even for the pair last
            // registered.
            lastRegisteredToken = null
            Logger.info("FCM token unregistered (notifications off)")
        }
    }
}
