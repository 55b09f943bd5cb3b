package app.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/** Reading a picked profile photo for upload. */
object EmojiParser {
    /** The longest side an uploaded avatar keeps, in pixels. */
    private const val AVATAR_MAX_SIDE = 512

    /**
     * The image at [uri] as JPEG bytes, scaled down to at most [AVATAR_MAX_SIDE] pixels a side;
     * null when it can't be opened or decoded.
     */
    fun readAvatarBytes(context: Context, uri: Uri): ByteArray? {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) } ?: return null
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= AVATAR_MAX_SIDE || bounds.outHeight / (sample * 2) >= AVATAR_MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val longest = maxOf(bitmap.width, bitmap.height)
        val scaled = if (longest > AVATAR_MAX_SIDE) {
            val factor = AVATAR_MAX_SIDE.toFloat() / longest
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt().coerceAtLeast(1), (bitmap.height * factor).toInt().coerceAtLeast(1), true)
        } else bitmap
        return ByteArrayOutputStream().use { out ->
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
            out.toByteArray()
        }
    }
}
