// Stand-in for the game's server, which can't be had here: its account endpoints (device login, token
// refresh, profile and avatar, push devices, account deletion) as the app's AuthApi and FriendsApi call them.
package standin.server

import java.util.Base64

internal fun Router.accountRoutes(store: Store) {
    post("api/auth/device-login", open = true) { call ->
        val deviceId = call.required("deviceId")
        val existing = store.users.values.firstOrNull { it.deviceId == deviceId }
        val user = existing ?: User(Store.newId(), deviceId, call.str("displayName"), store.now()).also { store.users[it.id] = it }
        val (accessToken, refreshToken) = issueTokens(store, user.id)
        mapOf(
            "success" to true, "accessToken" to accessToken, "refreshToken" to refreshToken,
            "expiresIn" to Store.ACCESS_SECONDS, "user" to store.accountJson(user),
            "isNewUser" to (existing == null), "needsOnboarding" to (user.displayName == null),
        )
    }

    post("api/auth/refresh", open = true) { call ->
        // The old refresh token is spent: each refresh hands out a new pair. A refused one is
        // answered in the envelope (success false), which is where the app reads the refusal.
        val old = store.refresh.remove(call.required("refreshToken"))
        if (old == null || old.expiresAt.isBefore(store.now()) || store.user(old.userId) == null) {
            return@post mapOf("success" to false, "message" to "Invalid refresh token")
        }
        val (accessToken, refreshToken) = issueTokens(store, old.userId)
        mapOf(
            "success" to true,
            "tokens" to mapOf("accessToken" to accessToken, "refreshToken" to refreshToken, "expiresIn" to Store.ACCESS_SECONDS),
        )
    }

    // The app's verb for this path is not known for sure (an obfuscated annotation), so all three are taken.
    route("PATCH|PUT|POST", "api/auth/profile") { call ->
        val me = call.me()
        call.str("displayName")?.let { name ->
            if (!NAME.matches(name)) throw HttpError(400, "Display name must be 2-20 letters, digits or _")
            me.displayName = name
        }
        if (call.body.containsKey("avatar")) {
            me.avatar = call.str("avatar")
            me.avatarBytes = null
        }
        me.updatedAt = store.now()
        mapOf("success" to true, "message" to "Profile updated", "user" to store.accountJson(me))
    }

    post("api/auth/me/avatar") { call ->
        val me = call.me()
        val data = call.required("image", "base64Data", "base64")
        val bytes = try {
            Base64.getMimeDecoder().decode(data.substringAfter("base64,"))
        } catch (e: IllegalArgumentException) {
            throw HttpError(400, "Image is not base64")
        }
        if (bytes.isEmpty()) throw HttpError(400, "Image is empty")
        if (bytes.size > MAX_AVATAR_BYTES) throw HttpError(413, "Image is too large")
        me.avatarBytes = bytes
        me.avatarType = call.str("contentType") ?: "image/jpeg"
        me.updatedAt = store.now()
        // A new URL for each upload, so image caches don't keep showing the old picture.
        me.avatar = "${store.baseUrl}avatars/${me.id}?v=${me.updatedAt.toEpochMilli()}"
        mapOf("success" to true, "message" to "Avatar updated", "user" to store.accountJson(me))
    }

    delete("api/auth/me/avatar") { call ->
        val me = call.me()
        me.avatar = null
        me.avatarBytes = null
        me.updatedAt = store.now()
        mapOf("success" to true, "message" to "Avatar removed", "user" to store.accountJson(me))
    }

    get("avatars/{userId}", open = true) { call ->
        val user = store.user(call.param("userId"))
        val bytes = user?.avatarBytes ?: throw HttpError(404, "No avatar")
        Router.bytes(bytes, user.avatarType)
    }

    delete("api/auth/me") { call ->
        store.deleteUser(call.me().id)
        mapOf("success" to true, "message" to "Account deleted")
    }

    post("api/auth/firebase/device/register") { call ->
        call.me().pushTokens += call.required("fcmToken", "token")
        mapOf("success" to true, "message" to "Device registered")
    }

    post("api/auth/firebase/device/unregister") { call ->
        call.me().pushTokens -= call.required("token", "fcmToken")
        mapOf("success" to true, "message" to "Device unregistered")
    }

    get("api/users/profile") { call -> mapOf("success" to true, "data" to store.userJson(call.me())) }

    get("api/users/{userId}") { call ->
        val me = call.me()
        val user = store.user(call.param("userId"))?.takeIf { !store.blocked(me.id, it.id) }
            ?: throw HttpError(404, "User not found")
        mapOf("success" to true, "data" to store.userJson(user, viewer = me.id))
    }
}

/** Issues a fresh access and refresh token for [userId]. */
internal fun issueTokens(store: Store, userId: String): Pair<String, String> {
    val accessToken = Store.newToken()
    val refreshToken = Store.newToken()
    store.access[accessToken] = Token(userId, store.now().plusSeconds(Store.ACCESS_SECONDS))
    store.refresh[refreshToken] = Token(userId, store.now().plusSeconds(Store.REFRESH_SECONDS))
    return accessToken to refreshToken
}

/** The app's own rule for display names (2-20 of A-Z, a-z, 0-9, _). */
private val NAME = Regex("[A-Za-z0-9_]{2,20}")

private const val MAX_AVATAR_BYTES = 5 * 1024 * 1024
