/*
 * Forwards the buddy id to the engagement repository's inviteBuddy call and returns its Result
 * unchanged.
 */
package streak.ui

import app.bot.Result
import com.zalritec.khelwala.feature.home.streak.StreakViewModel

suspend fun InviteBuddyAction(viewModel: StreakViewModel, buddyId: String): Result<*> =
    viewModel.engagementRepository.inviteBuddy(buddyId)
