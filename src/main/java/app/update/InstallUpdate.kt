/*
 * Opens the system installer on the downloaded APK through a content URI.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.zalritec.khelwala.R
import logging.Logger

/** Hands the verified APK to the package installer (the ready dialog's confirm). */
fun installUpdate(context: Context, ready: Ready) {
    val apk = ready.apk
    // The authority is the package name plus ".updates"; FileProvider throws
    // IllegalArgumentException if no provider with that authority covers the file.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", apk)
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the URI.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // Any failure, such as no matching activity, is logged and shown as a short toast.
    try { context.startActivity(intent) }
    catch (e: Exception) {
        Logger.error(e, "Package installer unavailable")
        Toast.makeText(context, context.getString(R.string.update_install_unavailable), Toast.LENGTH_SHORT).show()
    }
}
