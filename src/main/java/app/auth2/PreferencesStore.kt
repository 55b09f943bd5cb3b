package app.auth2

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Every Flow here maps the whole preferences file, so each re-emits whenever any key changes, not
 * only its own.
 */
class PreferencesStore(
    private val context: Context
) {
    val dataStore = context.dataStore

    companion object {
        /**
         * These name strings are what gets persisted; renaming one leaves earlier saved values
         * unreadable.
         */
        private val ACCESS_TOKEN = stringPreferencesKey("access_token")
        private val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        private val TOKEN_EXPIRES_AT = longPreferencesKey("token_expires_at")
        private val USER_ID = stringPreferencesKey("user_id")
        private val USER_NAME = stringPreferencesKey("user_name")
        private val USER_PHONE = stringPreferencesKey("user_phone")
        private val USER_AVATAR = stringPreferencesKey("user_avatar")
        private val ONBOARDING_COMPLETE = booleanPreferencesKey("onboarding_complete")
        private val PENDING_NAVIGATION_ROUTE = stringPreferencesKey("pending_navigation_route")
        private val DARK_MODE = booleanPreferencesKey("dark_mode")
        private val LANGUAGE = stringPreferencesKey("language")
        private val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        private val NOTIFICATION_PREPROMPT_SHOWN = booleanPreferencesKey("notification_preprompt_shown")
        private val SOUND_ENABLED = booleanPreferencesKey("sound_enabled")
        private val VIBRATION_ENABLED = booleanPreferencesKey("vibration_enabled")
        private val PREFERRED_MODE = stringPreferencesKey("preferred_mode")
        private val LAST_TIER_ID = stringPreferencesKey("last_tier_id")
        // Guest identity — a generated id plus the guest's display name.
        private val GUEST_ID = stringPreferencesKey("guest_id")
        private val GUEST_NAME = stringPreferencesKey("guest_name")
        // Engagement snapshot and streak/notification flags:
        private val ENGAGEMENT_CACHE = stringPreferencesKey("engagement_cache")
        /**
         * Records which user the engagement snapshot belongs to; getCachedEngagement checks it
         * before returning the cache.
         */
        private val ENGAGEMENT_CACHE_USER = stringPreferencesKey("engagement_cache_user")
        private val STREAK_CELEBRATED_DATE = stringPreferencesKey("streak_celebrated_date")
        private val STREAK_GOAL = intPreferencesKey("streak_goal")
        private val STREAK_GOAL_PROMPTED = booleanPreferencesKey("streak_goal_prompted")
        private val STREAK_BUDDIES = stringPreferencesKey("streak_buddies")
        private val STARTER_QUEST_DONE = booleanPreferencesKey("starter_quest_done")
        private val NOTIF_BANNER_SNOOZE_UNTIL = longPreferencesKey("notif_banner_snooze_until")
        private val NOTIF_PERMISSION_ASKED = booleanPreferencesKey("notif_permission_asked")
        private val FCM_TOKEN = stringPreferencesKey("fcm_token")
        private val FCM_TOKEN_REFRESHED_AT = longPreferencesKey("fcm_token_refreshed_at")

        /** The goal picker's writes (streak.ui.ReloadStreakAction): the streak goal in days. */
        fun streakGoalEdit(days: Int): suspend (MutablePreferences) -> Unit = { it[STREAK_GOAL] = days }

        /** The goal picker's writes: the goal was asked for, so the prompt isn't shown again. */
        fun streakGoalPromptEdit(): suspend (MutablePreferences) -> Unit = { it[STREAK_GOAL_PROMPTED] = true }
    }

    /** The stored user's keys, read from [userPreferencesFlow]; the display name is the one saved as "user_name". */
    object Keys {
        val USER_ID = Companion.USER_ID
        val USER_DISPLAY_NAME = USER_NAME
        val USER_PHONE = Companion.USER_PHONE
        val USER_AVATAR = Companion.USER_AVATAR
    }

    // The whole preferences file, read with [Keys]
    val userPreferencesFlow: Flow<Preferences> = dataStore.data

    // Whether an access token is saved
    val isLoggedInFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[ACCESS_TOKEN] != null
    }

    // Get current access token as Flow
    val accessTokenFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[ACCESS_TOKEN]
    }

    // Blocking accessor for SYNCHRONOUS consumers (the TokenProvider interface).
    // Reads the live value via runBlocking.
    fun getAccessTokenBlocking(): String? = runBlocking { accessTokenFlow.first() }


    // Get current refresh token as Flow
    val refreshTokenFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[REFRESH_TOKEN]
    }

    // Get token expiry timestamp, 0L when absent.
    val tokenExpiresAtFlow: Flow<Long> = dataStore.data.map { prefs ->
        prefs[TOKEN_EXPIRES_AT] ?: 0L
    }

    // Get user ID as Flow
    val userIdFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[USER_ID]
    }

    // Get user name as Flow
    val userNameFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[USER_NAME]
    }
    val userPhoneFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[USER_PHONE]
    }
    // User profile avatar as Flow
    val userAvatarFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[USER_AVATAR]
    }
    /** A session to start home on: an access token, or the local guest's (an offline guest). */
    val hasSessionFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[ACCESS_TOKEN] != null || prefs[GUEST_ID] != null
    }

    // No access token: the user plays as the local guest
    val isAnonymous: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[ACCESS_TOKEN] == null
    }

    // A server account (user id) is stored
    val isLinked: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[USER_ID] != null
    }

    // Get onboarding completed status
    val onboardingCompleteFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[ONBOARDING_COMPLETE] ?: false
    }


    // Get pending navigation route as Flow
    val pendingNavigationRouteFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[PENDING_NAVIGATION_ROUTE]
    }

    // Get dark mode preference as Flow
    val darkModeFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[DARK_MODE] ?: false
    }

    // Get language as Flow
    val languageFlow: Flow<String> = dataStore.data.map { prefs ->
        prefs[LANGUAGE] ?: "en"
    }

    // Get notifications enabled as Flow
    val notificationsEnabledFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[NOTIFICATIONS_ENABLED] ?: true
    }

    // Daily streak goal in days, 0 when none was chosen
    val streakGoal: Flow<Int> = dataStore.data.map { prefs ->
        prefs[STREAK_GOAL] ?: 0
    }

    // Get vibration enabled as Flow
    val vibrationEnabledFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[VIBRATION_ENABLED] ?: true
    }

    // Save auth tokens with absolute expiry timestamp
    suspend fun saveTokens(accessToken: String, refreshToken: String, expiresAt: Long) {


        // A single edit commits all three keys together, so readers never see a new access token
        // beside an old refresh token or expiry.
        dataStore.edit { prefs ->
            prefs[ACCESS_TOKEN] = accessToken
            prefs[REFRESH_TOKEN] = refreshToken
            prefs[TOKEN_EXPIRES_AT] = expiresAt
        }
    }

    // Get saved refresh token
    suspend fun getRefreshToken(): String? = dataStore.data.first()[REFRESH_TOKEN]

    // Save the signed-in user; a null avatar removes the stored one
    suspend fun saveUser(id: String, displayName: String, phone: String, avatar: String?) {
        dataStore.edit { prefs ->
            prefs[USER_ID] = id
            prefs[USER_NAME] = displayName
            prefs[USER_PHONE] = phone
            if (avatar != null) prefs[USER_AVATAR] = avatar else prefs.remove(USER_AVATAR)
        }
    }

    suspend fun saveUserName(name: String) {
        dataStore.edit { prefs ->
            prefs[USER_NAME] = name
        }
    }

    // Save the avatar the server returned; null removes it
    suspend fun saveUserAvatar(avatar: String?) {
        dataStore.edit { prefs ->
            if (avatar != null) prefs[USER_AVATAR] = avatar else prefs.remove(USER_AVATAR)
        }
    }

    suspend fun setLanguage(language: String) {
        dataStore.edit { prefs ->
            prefs[LANGUAGE] = language
        }
    }

    suspend fun markOnboardingComplete() {
        dataStore.edit { prefs ->
            prefs[ONBOARDING_COMPLETE] = true
        }
    }

    suspend fun setFcmToken(token: String, tokenRefreshedAt: Long) {
        dataStore.edit { prefs ->
            prefs[FCM_TOKEN] = token
            prefs[FCM_TOKEN_REFRESHED_AT] = tokenRefreshedAt
        }
    }

    // Get saved user ID
    suspend fun getUserId(): String? = dataStore.data.first()[USER_ID]


    // Set pending navigation route
    suspend fun setPendingNavigationRoute(route: String) {
        dataStore.edit { prefs ->
            prefs[PENDING_NAVIGATION_ROUTE] = route
        }
    }

    // Get pending navigation route
    suspend fun getPendingNavigationRoute(): String? {
        // Only reads a snapshot; the route stays saved until clearPendingNavigationRoute runs.
        return dataStore.data.first()[PENDING_NAVIGATION_ROUTE]
    }

    // Clear pending navigation route
    suspend fun clearPendingNavigationRoute() {
        dataStore.edit { prefs ->
            prefs.remove(PENDING_NAVIGATION_ROUTE)
        }
    }


// ─────────────────────────────────────────────────────────────────
    // ENGAGEMENT (streak/guest)
    // ─────────────────────────────────────────────────────────────────

    suspend fun getStreakCelebratedDate(): String = dataStore.data.first()[STREAK_CELEBRATED_DATE] ?: ""

    suspend fun setStreakCelebratedDate(date: String) {
        dataStore.edit { prefs ->
            prefs[STREAK_CELEBRATED_DATE] = date
        }
    }

    // Home's notification banner: put off until a time, and whether it was acted on
    val notifBannerSnoozeUntilFlow: Flow<Long> = dataStore.data.map { prefs -> prefs[NOTIF_BANNER_SNOOZE_UNTIL] ?: 0L }

    val notifPermissionAskedFlow: Flow<Boolean> = dataStore.data.map { prefs -> prefs[NOTIF_PERMISSION_ASKED] ?: false }

    suspend fun snoozeNotifBanner(until: Long) {
        dataStore.edit { prefs ->
            prefs[NOTIF_BANNER_SNOOZE_UNTIL] = until
            prefs[NOTIF_PERMISSION_ASKED] = true
        }
    }

    /** The notification permission was asked for (the navigation host asks once, on friends or a room). */
    suspend fun setNotifPermissionAsked(asked: Boolean) {
        dataStore.edit { prefs ->
            prefs[NOTIF_PERMISSION_ASKED] = asked
        }
    }

    // Whether the reminder to turn notifications on for the streak was shown
    val notificationPrepromptShownFlow: Flow<Boolean> = dataStore.data.map { prefs -> prefs[NOTIFICATION_PREPROMPT_SHOWN] ?: false }

    suspend fun setNotificationPrepromptShown() {
        dataStore.edit { prefs ->
            prefs[NOTIFICATION_PREPROMPT_SHOWN] = true
        }
    }

    /** Reads the comma-separated streak buddies (blank entries dropped), then
     *  removes them together with the starter quest flag. */
    suspend fun consumeStreakBuddies(): List<String> {
        // Set inside edit because its transform returns preferences, not a result.
        var buddies: List<String> = emptyList()
        // The read and both removals commit as one transaction, so a stored list is handed out at
        // most once. Entries are not trimmed: "a,,b, " gives [a, b], but "a, b" gives [a, " b"]. A
        // missing key gives an empty list.
        dataStore.edit { prefs ->
            buddies = (prefs[STREAK_BUDDIES] ?: "").split(',').filter { it.isNotBlank() }
            prefs.remove(STREAK_BUDDIES)
            prefs.remove(STARTER_QUEST_DONE)
        }
        // Holds what was read in the committed edit.
        return buddies
    }

    /** Cached snapshot only if it belongs to [userId]. */
    suspend fun getCachedEngagement(userId: String): String? {
        // One snapshot for both keys, so the owner check and the cached value come from the same
        // state.
        val prefs = dataStore.data.first()
        // A snapshot cached for another user, or with no recorded owner, yields null.
        return if (prefs[ENGAGEMENT_CACHE_USER] == userId) prefs[ENGAGEMENT_CACHE] else null
    }

    /** Stores the engagement snapshot together with the user it belongs to, in one edit. */
    suspend fun setCachedEngagement(userId: String, json: String) {
        dataStore.edit { prefs ->
            prefs[ENGAGEMENT_CACHE] = json
            prefs[ENGAGEMENT_CACHE_USER] = userId
        }
    }

    /** Clear auth tokens and user data. KEEPS the guest identity (id/name). */
    suspend fun clearAuthData() {
        // The pending navigation route, phone, avatar and settings such as language stay;
        // PreferencesTokenProvider.clearTokens removes the route in a later edit.
        dataStore.edit { prefs ->
            prefs.remove(ACCESS_TOKEN)
            prefs.remove(REFRESH_TOKEN)
            prefs.remove(TOKEN_EXPIRES_AT)
            prefs.remove(USER_ID)
            prefs.remove(USER_NAME)
            // With this key gone, onboardingCompleteFlow reads false again.
            prefs.remove(ONBOARDING_COMPLETE)
        }
    }

    /** Clear everything stored, the guest identity and settings included (account deletion). */
    suspend fun clearAll() {
        dataStore.edit { prefs ->
            prefs.clear()
        }
    }

    // ── Guest identity (persisted across rename) ──

    /** The saved guest id, or null. */
    suspend fun getGuestId(): String? = dataStore.data.first()[GUEST_ID]

    /** The saved guest display name, or null. */
    suspend fun getGuestName(): String? = dataStore.data.first()[GUEST_NAME]

    /** Atomically ensure the guest has a durable id AND, if the user never
     *  renamed, that the typed name is the display name. Both writes share
     *  one edit transaction so a process death can never leave an id with an
     *  empty name. */
    suspend fun ensureGuestSession(fallbackName: String): String {
        // Set inside the edit so the caller gets the id that was actually committed.
        var id = ""
        dataStore.edit { prefs ->
            id = prefs[GUEST_ID] ?: ("guest-" + java.util.UUID.randomUUID())
            // A new "guest-" plus random UUID id is made only when none exists; an existing id is
            // written back unchanged.
            prefs[GUEST_ID] = id
            val name = prefs[GUEST_NAME]
            // Blank names count as missing and are replaced by fallbackName; a non-blank rename is
            // kept.
            if (name == null || name.isBlank()) prefs[GUEST_NAME] = fallbackName
        }
        return id
    }

}
