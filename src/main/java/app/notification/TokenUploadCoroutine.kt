/*
 * Registers a given token for the stored user and does nothing when logged out, with notifications
 * off or with no user id; unlike the sync path, it never unregisters.
 */
package app.notification

import kotlinx.coroutines.flow.first
import logging.Logger

internal suspend fun uploadToken(entryPoint: PushEntryPoint, token: String) {
    try {
        val prefs = entryPoint.preferencesStore()
        if (!prefs.isLoggedInFlow.first()) return
        if (!prefs.notificationsEnabledFlow.first()) {
            return
        }
        val userId = prefs.userIdFlow.first() ?: return
        PushTokenManager.registerDevice(entryPoint, userId, token)
    } catch (e: Exception) {
        Logger.error(e, "FCM token upload failed")
    }
}
