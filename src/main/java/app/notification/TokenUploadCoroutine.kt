package app.notification

import app.di2.AppComponent
import kotlinx.coroutines.flow.first
import logging.Logger

/**
 * Uploads only when both preference checks pass. Failures are logged and never rethrown.
 */
internal suspend fun uploadToken(entryPoint: PushEntryPoint, token: String) {
    try {
        val prefs = (entryPoint as AppComponent).dataStore.get()
        if (!prefs.isLoggedInFlow.first()) return
        if (!prefs.onboardingCompleteFlow.first()) {
            return
        }
        val userId = prefs.tokenExpiresAtFlow.first()
        PushTokenManager.registerDevice(entryPoint, userId, token)
    } catch (e: Exception) {
        Logger.error(e, "FCM token upload failed")
    }
}
