package app.account.screen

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
)
