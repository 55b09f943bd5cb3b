/*
 * Fetches the current Firebase token for a logged-in user and then either registers it for the
 * stored user or unregisters it, depending on the notifications preference. Any exception,
 * including a failed token fetch or API call, is logged and swallowed.
 */
package app.notification

import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger

internal suspend fun syncToken(entryPoint: PushEntryPoint) {
    try {
        val prefs = entryPoint.preferencesStore()
        if (!prefs.isLoggedInFlow.first()) return
        // Suspends until Firebase delivers the current registration token.
        val token = suspendCancellableCoroutine<String> { continuation ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    continuation.resume(task.result)
                } else {
                    // A failed task without an exception still resumes with an error, so the
                    // suspended caller always continues.
                    continuation.resumeWithException(task.exception ?: CancellationException())
                }
            }
        }
        // When notifications are off, the token is unregistered even though the user is logged in.
        if (!prefs.notificationsEnabledFlow.first()) {
            PushTokenManager.unregisterDevice(entryPoint, token)
            return
        }
        val userId = prefs.userIdFlow.first() ?: return
        PushTokenManager.registerDevice(entryPoint, userId, token)
    } catch (e: Exception) {
        Logger.error(e, "FCM token sync failed")
    }
}
