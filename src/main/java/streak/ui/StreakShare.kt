package streak.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import androidx.compose.ui.graphics.toArgb
import app.ui.theme.AppColors
import com.zalritec.khelwala.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The shared streak card: the app's colour, the streak's day count and the app's name, [size] pixels square. */
@JvmOverloads
fun renderStreakCard(days: Int, context: Context, size: Int = 1080): Bitmap {
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(AppColors.accent.toArgb())
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AppColors.white.toArgb()
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }
    paint.textSize = size * 0.32f
    canvas.drawText(days.toString(), size / 2f, size * 0.52f, paint)
    paint.textSize = size * 0.08f
    canvas.drawText(context.getString(R.string.streak_buddy_streak_desc, days), size / 2f, size * 0.68f, paint)
    paint.textSize = size * 0.06f
    canvas.drawText(context.getString(R.string.app_name), size / 2f, size * 0.9f, paint)
    return bitmap
}

/**
 * Shares the streak card of [days] days: ShareCardCoroutine writes it to the cache's `share/` and
 * hands out its `.streakshare` URI, which the chooser's target may read.
 */
suspend fun shareStreakCard(context: Context, days: Int) {
    @Suppress("UNCHECKED_CAST")
    val render = ShareCardCoroutine(context, days, null) as suspend CoroutineScope.() -> Any?
    val uri = withContext(Dispatchers.IO, render) as Uri? ?: return
    val text = context.getString(R.string.streak_share_text, days)
    val send = Intent(Intent.ACTION_SEND).setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_TEXT, text)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    send.clipData = ClipData.newRawUri(text, uri)
    context.startActivity(
        Intent.createChooser(send, context.getString(R.string.streak_share))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
    )
}
