package app.helpers

import android.content.Context
import android.net.Uri

/** Reading a picked profile photo for upload. */
object EmojiParser {
    /** The image at [uri] as [app.image.readAvatarBytes] gives it; null when it can't be opened or decoded. */
    fun readAvatarBytes(context: Context, uri: Uri): ByteArray? =
        runCatching { app.image.readAvatarBytes(context, uri) }.getOrNull()
}
