package app.account.screen

import com.zalritec.khelwala.core.model.User
import com.zalritec.khelwala.domain.repository.BlockedPlayer as BlockedUser

/**
 * Immutable UI state for the Account screen.
 *
 * Includes user metadata (name, avatar, notification prefs, language) plus
 * the flags that drive spinners and the blocked players list.
 */
data class AccountState(
    val userId: String,
    val userName: String,
    val avatarUrl: String?,
    val isDarkMode: Boolean,
    val notificationsEnabled: Boolean,
    val language: String,
    val isLoading: Boolean,
    val isUpdatingProfile: Boolean,
    val isUpdatingPhoto: Boolean,
    val isDeleting: Boolean,
    val blockedPlayers: List<BlockedUser>,
    val blockedLoading: Boolean,
    val blockedError: Boolean,
    val unblocking: String?,
    /** The user that the last profile update returned. */
    val user: User? = null,
    val isProfileLoading: Boolean = false,
    /** The message of the last player report (sent, already sent, failed), or null. */
    val reportStatus: Int? = null,
    val isReporting: Boolean = false,
) {
    /** The app language's code, "en" or "hi". */
    val languageCode: String get() = language
}
