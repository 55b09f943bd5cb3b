// Stand-in for the game's server, which can't be had here: its settings endpoints (app config with the
// update gate's values, game config with the bot roster and turn time, ICE servers for voice) and its
// notification endpoints (active, read, click), as the app's callers read them.
package standin.server

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal fun Router.settingsRoutes(store: Store) {
    // The app's SettingsApi is missing; this is the path chosen here for it (next to game-config).
    get("api/settings/app-config", open = true) { mapOf("success" to true, "data" to store.appConfig) }

    // Read with plain HttpURLConnection by app/bot/BotConfigClient and app/game/screen/TurnTimeoutFetcher.
    get("api/settings/game-config", open = true) { mapOf("success" to true, "data" to store.gameConfig) }

    // TURN credentials in the usual time-limited form: "<expiry seconds>:<user id>" signed with the server's secret.
    get("api/game/ice-servers") { call ->
        val me = call.me()
        val username = "${store.now().epochSecond + ICE_TTL_SECONDS}:${me.id}"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(store.turnSecret, "HmacSHA1")) }
        val credential = Base64.getEncoder().encodeToString(mac.doFinal(username.toByteArray()))
        mapOf("success" to true, "data" to mapOf(
            "ttl" to ICE_TTL_SECONDS,
            "iceServers" to listOf(
                mapOf("urls" to listOf("stun:127.0.0.1:3478")),
                mapOf("urls" to listOf("turn:127.0.0.1:3478?transport=udp"), "username" to username, "credential" to credential),
            ),
        ))
    }

    // Open: a guest asks too. The app sends its access token as userId (NotificationRepositoryImpl).
    get("api/notifications/active", open = true) { call ->
        val user = call.user ?: noticeUser(store, call.query("userId"))
        val audience = call.query("audience") ?: if (user != null) "logged_in" else "guest"
        val data = activeNotices(store, user?.id, audience).map { n ->
            mapOf(
                "id" to n.id, "title" to n.title, "message" to n.message, "type" to n.type, "priority" to n.priority,
                "actionUrl" to n.actionUrl, "actionText" to n.actionText, "createdAt" to Store.iso(n.createdAt),
            )
        }
        mapOf("success" to true, "data" to data)
    }

    post("api/notifications/read", open = true) { call ->
        val (user, notice) = noticeAction(store, call)
        store.reads += "${notice.id}:${user.id}"
        mapOf("success" to true, "message" to "Marked as read")
    }

    post("api/notifications/click", open = true) { call ->
        val (_, notice) = noticeAction(store, call)
        store.clicks[notice.id] = (store.clicks[notice.id] ?: 0) + 1
        mapOf("success" to true, "message" to "Click recorded")
    }
}

/** Notices for [audience] ("logged_in" or "guest") or addressed to [userId], that [userId] hasn't read; newest and most urgent first. */
internal fun activeNotices(store: Store, userId: String?, audience: String): List<Notice> = store.notices
    .filter { it.audience == "all" || it.audience == audience || (userId != null && it.audience == userId) }
    .filter { userId == null || "${it.id}:$userId" !in store.reads }
    .sortedWith(compareByDescending<Notice> { it.priority }.thenByDescending { it.createdAt })

/** The user a notification call names: by access token (what the app sends) or by id. */
private fun noticeUser(store: Store, key: String?): User? =
    key?.let { store.access[it]?.takeIf { t -> t.expiresAt.isAfter(store.now()) }?.userId ?: it }?.let { store.user(it) }

private fun noticeAction(store: Store, call: Call): Pair<User, Notice> {
    val user = call.user ?: noticeUser(store, call.str("userId")) ?: throw HttpError(401, "Unauthorized")
    val notice = store.notices.firstOrNull { it.id == call.str("notificationId") } ?: throw HttpError(404, "Notification not found")
    return user to notice
}

private const val ICE_TTL_SECONDS = 86_400L
