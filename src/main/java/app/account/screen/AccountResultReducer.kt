/*
 * Account state reducers: loaded blocked players end their loading flag, and a new avatar URL ends
 * the photo update.
 */
package app.account.screen

import app.bot.SuccessResult
import com.zalritec.khelwala.domain.repository.BlockedPlayer as BlockedUser

internal fun AccountState.applyBlockedLoaded(result: SuccessResult<List<BlockedUser>>) = copy(
    blockedPlayers = result.data,
    blockedLoading = false,
)

internal fun AccountState.setPhotoUrl(newUrl: String?) = copy(avatarUrl = newUrl, isUpdatingPhoto = false)
