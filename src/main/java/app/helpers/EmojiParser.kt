package app.helpers

import android.content.Context
import android.net.Uri
import org.json.JSONObject
import reaction.Emoji
import reaction.EmojiReaction

/** Reading a picked profile photo for upload, and the room's reactions (`emoji/reaction`). */
object EmojiParser {
    /** The image at [uri] as [app.image.readAvatarBytes] gives it; null when it can't be opened or decoded. */
    fun readAvatarBytes(context: Context, uri: Uri): ByteArray? =
        runCatching { app.image.readAvatarBytes(context, uri) }.getOrNull()

    /** An `emoji/reaction {userId, emojiId, seat, color, ts}`; null without a sender or with an unknown emoji. */
    fun parseReaction(data: JSONObject): EmojiReaction? {
        val userId = data.optString("userId").ifBlank { return null }
        val emoji = Emoji.byId(data.optString("emojiId")) ?: return null
        return EmojiReaction(userId, data.optInt("seat", -1), data.optString("color"), emoji, data.optLong("ts"))
    }
}
