/*
 * Stores a snooze-until time for the notification banner in preferences.
 */
package app.home

import app.prefs.edit
import com.zalritec.khelwala.feature.home.HomeViewModel

suspend fun snoozeBannerCoroutine(viewModel: HomeViewModel) {
    // 3 days is 259,200,000 ms, added to the current epoch milliseconds.
    val threeDaysFromNow = System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L
    viewModel.preferencesDataStore.dataStore.edit { it.copy(notifBannerSnoozeUntil = threeDaysFromNow) }
}
