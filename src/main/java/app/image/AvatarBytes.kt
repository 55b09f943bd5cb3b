package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/**
 * The picked image at [uri] as JPEG bytes for an avatar upload, scaled so that its longer side is
 * at most [maxSide] pixels. Throws when the image can't be read.
 */
fun readAvatarBytes(context: Context, uri: Uri, maxSide: Int = 512): ByteArray {
    val source = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: error("Can't open $uri")
    val bitmap = BitmapFactory.decodeByteArray(source, 0, source.size) ?: error("Not an image: $uri")
    val scale = maxSide.toFloat() / maxOf(bitmap.width, bitmap.height)
    val scaled = if (scale < 1f) {
        Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    } else {
        bitmap
    }
    return ByteArrayOutputStream().use { out ->
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
        out.toByteArray()
    }
}
