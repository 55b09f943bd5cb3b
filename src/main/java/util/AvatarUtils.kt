package util

import app.bot.Avatar
import com.zalritec.khelwala.core.network.di.NetworkModule

/** The game HUD's avatar lookups. */
object AvatarUtils {
    /** An avatar path as a URL on [baseUrl] (a placeholder host, moved onto the server's); null for a bare avatar key. */
    fun resolveUrl(path: String?, baseUrl: String): String? {
        if (path.isNullOrBlank()) return null
        if (app.helpers.isValidImageUrl(path)) return NetworkModule.hostUrl(path)
        if (!path.contains('/')) return null
        return NetworkModule.hostUrl(baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
    }

    /** A seat's avatar colour, picked by its seat and avatar key. */
    fun seedOf(position: Int, path: String?): Long =
        Avatar.COLORS[Math.floorMod(position * 31 + (path?.hashCode() ?: 0), Avatar.COLORS.size)]

    /** A name's initial, "?" for none. */
    fun initialOf(name: String?): String = app.helpers.initialOf(name)
}
