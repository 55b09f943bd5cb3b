/*
 * Copy helpers that the actions pass to reduce. Each returns a new AccountState with only the
 * named fields changed.
 */
package app.account.screen

internal fun AccountState.startDeleting() = copy(isDeleting = true)
internal fun AccountState.stopDeleting() = copy(isDeleting = false)
/**
 * Starting a load clears any earlier error, and showing the error ends loading, so these two calls
 * never leave both flags true.
 */
internal fun AccountState.startBlockedLoading() = copy(blockedLoading = true, blockedError = false)
internal fun AccountState.showBlockedError() = copy(blockedLoading = false, blockedError = true)
internal fun AccountState.startProfileUpdate() = copy(isUpdatingProfile = true)
internal fun AccountState.stopProfileUpdate() = copy(isUpdatingProfile = false)
internal fun AccountState.startPhotoUpdate() = copy(isUpdatingPhoto = true)
internal fun AccountState.stopPhotoUpdate() = copy(isUpdatingPhoto = false)
internal fun AccountState.clearPhotoUrlAfterRemoval() = copy(avatarUrl = null, isUpdatingPhoto = false)
/**
 * Private; code outside this file reaches it through clearUnblocking, which passes null.
 */
private fun AccountState.setUnblocking(blockedUserId: String?) = copy(unblocking = blockedUserId)
internal fun AccountState.clearUnblocking() = setUnblocking(null)
