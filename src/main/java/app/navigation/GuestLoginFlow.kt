/*
 * Tries a device login keyed by the Android ID and reports one of three outcomes through the
 * callback. On success it edits preferences via onLocaleChanged and reports a new account or a
 * sign-in. A blank ID, a timeout or any other result falls back to a local guest session named
 * "Guest".
 */
package app.navigation

import android.provider.Settings
import androidx.datastore.preferences.core.edit
import app.bot.ErrorResult
import logging.Logger
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.AuthResponse
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun guestLoginFlow(
    viewModel: NavigationViewModel,
    onResult: ChoiceNavigationAction
) {
    val deviceId =
        Settings.Secure.getString(viewModel.application.contentResolver, "android_id")

    val guestOutcome =
        if (deviceId.isNullOrBlank()) {
                null
            } else {
                // withTimeoutOrNull returns null after 10000 ms, which lands in the offline branch
                // just like a missing ID.
                val authOutcome =
                        withTimeoutOrNull(10000L) { deviceLoginCall(viewModel, deviceId) }
                authOutcome
            }

    if (guestOutcome is SuccessResult) {
        viewModel.preferencesStore.dataStore.edit { onLocaleChanged(it) }
        onResult(
            if ((guestOutcome.data as AuthResponse).isNewUser) {
                    GuestLoginOutcome.NEW_ACCOUNT
                } else {
                    GuestLoginOutcome.SIGNED_IN
                }
        )
    } else {
        // Only an ErrorResult supplies its exception message; null and timeout print the fallback
        // text.
        Logger.warn(
            "Device login unavailable (${(guestOutcome as? ErrorResult)?.exception?.message ?: "timeout/no id"}), continuing as offline guest"
        )
        viewModel.preferencesStore.ensureGuestSession("Guest")
        onResult(GuestLoginOutcome.OFFLINE_GUEST)
    }
}
