package app.notification

import com.zalritec.khelwala.core.model.GameType

/**
 * Maps (route, source) from a push payload to a typed [DeepLink] destination.
 * The route is trimmed and lower-cased before matching.
 *
 * Routing rules:
 *  - "home"                        -> default
 *  - "game:<id>" (non-empty id)    -> game destination for that game type
 *  - "inbox" / "notifications"     -> inbox
 *  - "streak:buddy" / "streak:buddies" -> streak buddies
 *  - "leaderboard"                 -> leaderboard
 *  - "update"                      -> app update
 *  - "friends"                     -> friends
 *  - "streak" + source "buddy_invite" -> streak buddies
 *  - "streak"                      -> streak
 *  - any other route with source == "app_update" -> app update (fallback)
 *  - anything else                 -> default
 */
internal object DeepLinkRouter {

    fun resolveRoute(route: String?, source: String?): DeepLink {
        // A null route becomes empty. Empty matches no route and falls through to the source
        // check, then to the default.
        val normalized = route?.trim()?.lowercase() ?: ""
        return when {
            normalized == "home" -> DefaultDeepLink

            // game:<gameType>
            normalized.startsWith("game:") && normalized.length > 5 -> {
                // Dropping the five-character "game:" prefix turns "game:chess" into "chess". The
                // length guard above rejects a bare "game:".
                val gameType = GameType.fromId(normalized.substring(5))
                GameRoute(gameId = gameType.id)
            }

            normalized in setOf("inbox", "notifications") ->
                DeepLinks.Inbox

            normalized in setOf("streak:buddy", "streak:buddies") ->
                StreakBuddyRoute

            normalized == "leaderboard" ->
                LeaderboardRoute

            normalized == "update" ->
                UpdateRoute

            normalized == "friends" ->
                FriendsRoute

            // This branch must stay above the plain "streak" branch, or buddy invites would open
            // the streak screen.
            normalized == "streak"
                && source == "buddy_invite" ->
                StreakBuddyRoute

            normalized == "streak" ->
                StreakRoute

            // This is checked only after every known route fails, so an explicit route wins over
            // the app_update source.
            source == "app_update" ->
                UpdateRoute

            else -> DefaultDeepLink
        }
    }

    /** [resolveRoute] under the name the activity calls. */
    fun resolve(route: String?, source: String?): DeepLink = resolveRoute(route, source)

    /**
     * The navigation route a link opens; null for [UpdateRoute] (an update check, not a screen) and
     * for [DeepLink.None].
     */
    fun routeOf(link: DeepLink): String? = when (link) {
        DefaultDeepLink -> "home"
        FriendsRoute -> "friends"
        StreakRoute -> "streak"
        StreakBuddyRoute -> "streak?tab=buddy"
        LeaderboardRoute -> "leaderboard"
        DeepLinks -> "notifications"
        is GameRoute -> "game_hub/${link.gameId}"
        UpdateRoute, DeepLink.None -> null
    }
}
