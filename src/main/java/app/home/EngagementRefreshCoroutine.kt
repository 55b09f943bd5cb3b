/*
 * Clears the stored lastSeenKey preference and keeps the other preference fields through copy.
 */
package app.home

import app.prefs.edit
import com.zalritec.khelwala.feature.home.HomeViewModel

suspend fun engagementRefreshCoroutine(viewModel: HomeViewModel) { viewModel.preferencesDataStore.dataStore.edit { it.copy(lastSeenKey = null) } }
