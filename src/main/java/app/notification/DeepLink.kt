package app.notification

/**
 * Where a notification leads. [url] is the link's wire form, which DeepLinkRouter.resolveRoute reads
 * back into the same link (a notification intent carries it as `push_deep_link`).
 */
sealed class DeepLink(val url: String) {
    /** No link: the notification opens nothing in particular. */
    object None : DeepLink("")
}

object DefaultDeepLink : DeepLink("home")

object FriendsRoute : DeepLink("friends")

object StreakRoute : DeepLink("streak")

object StreakBuddyRoute : DeepLink("streak:buddy")

object LeaderboardRoute : DeepLink("leaderboard")

object UpdateRoute : DeepLink("update")

/** The notification inbox. */
object DeepLinks : DeepLink("inbox") {
    val Inbox: DeepLink get() = this
}
