package app.auth2

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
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
    private val dataStore = context.dataStore

    companion object {
        /**
         * These name strings are what gets persisted; renaming one leaves earlier saved values
         * unreadable.
         */
        private val ACCESS_TOKEN = Preferences.Key<String>("access_token")
        private val REFRESH_TOKEN = Preferences.Key<String>("refresh_token")
        private val TOKEN_EXPIRES_AT = Preferences.Key<Long>("token_expires_at")
        private val USER_ID = Preferences.Key<String>("user_id")
        private val USER_NAME = Preferences.Key<String>("user_name")
        private val USER_PHONE = Preferences.Key<String>("user_phone")
        private val USER_AVATAR = Preferences.Key<String>("user_avatar")
        private val ONBOARDING_COMPLETE = Preferences.Key<Boolean>("onboarding_complete")
        private val PENDING_NAVIGATION_ROUTE = Preferences.Key<String>("pending_navigation_route")
        private val DARK_MODE = Preferences.Key<Boolean>("dark_mode")
        private val LANGUAGE = Preferences.Key<String>("language")
        private val NOTIFICATIONS_ENABLED = Preferences.Key<Boolean>("notifications_enabled")
        private val NOTIFICATION_PREPROMPT_SHOWN = Preferences.Key<Boolean>("notification_preprompt_shown")
        private val SOUND_ENABLED = Preferences.Key<Boolean>("sound_enabled")
        private val VIBRATION_ENABLED = Preferences.Key<Boolean>("vibration_enabled")
        private val PREFERRED_MODE = Preferences.Key<String>("preferred_mode")
        private val LAST_TIER_ID = Preferences.Key<String>("last_tier_id")
        // Guest identity — a generated id plus the guest's display name.
        private val GUEST_ID = Preferences.Key<String>("guest_id")
        private val GUEST_NAME = Preferences.Key<String>("guest_name")
        // Engagement snapshot and streak/notification flags:
        private val ENGAGEMENT_CACHE = Preferences.Key<String>("engagement_cache")
        /**
         * Records which user the engagement snapshot belongs to; getCachedEngagement checks it
         * before returning the cache.
         */
        private val ENGAGEMENT_CACHE_USER = Preferences.Key<String>("engagement_cache_user")
        private val STREAK_CELEBRATED_DATE = Preferences.Key<String>("streak_celebrated_date")
        private val STREAK_GOAL = Preferences.Key<Int>("streak_goal")
        private val STREAK_GOAL_PROMPTED = Preferences.Key<Boolean>("streak_goal_prompted")
        private val STREAK_BUDDIES = Preferences.Key<String>("streak_buddies")
        private val STARTER_QUEST_DONE = Preferences.Key<Boolean>("starter_quest_done")
        private val NOTIF_BANNER_SNOOZE_UNTIL = Preferences.Key<Long>("notif_banner_snooze_until")
        private val NOTIF_PERMISSION_ASKED = Preferences.Key<Boolean>("notif_permission_asked")
    }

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
    val languageFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[LANGUAGE] ?: "en"
    }

    // Get notifications enabled as Flow
    val notificationsEnabledFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[NOTIFICATIONS_ENABLED] ?: true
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
