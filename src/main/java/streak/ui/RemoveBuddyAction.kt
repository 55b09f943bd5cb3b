/*
 * Passes buddy removal by id straight to the engagement repository.
 */
package streak.ui

import com.zalritec.khelwala.feature.home.streak.StreakViewModel

suspend fun StreakViewModel.removeBuddy(id: String) = engagementRepository.removeBuddy(id)
