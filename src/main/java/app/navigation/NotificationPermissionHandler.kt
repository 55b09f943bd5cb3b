/*
 * Handles the notification permission answer: preferences are always edited through
 * toggleNotificationOnChange and the outcome is logged. Only when permission is granted does it
 * fetch PushTokenManager through the Hilt entry point and sync a pending token.
 */
package app.navigation

import androidx.datastore.preferences.core.edit
import logging.Logger
import app.notification.PushEntryPoint
import app.notification.PushTokenManager
import com.zalritec.khelwala.navigation.NavigationViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

internal suspend fun notificationPermissionHandler(
        viewModel: NavigationViewModel,
        granted: Boolean
) {
    viewModel.preferencesStore.dataStore.edit { toggleNotificationOnChange(it) }
    Logger.debug("Notification permission ${if (granted) "granted" else "not granted"}")
    if (granted) {
        val appCtx = viewModel.application.applicationContext
        val entryPoint =
                EntryPointAccessors.fromApplication(appCtx, PushEntryPoint::class.java)
        // The sync runs in PushTokenManager's scope, so this function returns without waiting for
        // it.
        PushTokenManager.scope.launch {
            entryPoint.pushTokenManager.syncPendingToken()
        }
    }
}
