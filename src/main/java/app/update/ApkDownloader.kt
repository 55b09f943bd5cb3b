/*
 * Downloads an update APK over HTTPS into a cleared cache subfolder and returns the file. The
 * download function deletes earlier files and opens the connection. It then streams the body in 64
 * KiB chunks, checks for coroutine cancellation before each read, and reports progress on the main
 * dispatcher when the length is known. Any exception deletes the partial file before being
 * rethrown, and the connection is disconnected in every case.
 */
package app.update

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

object ApkDownloader {
    suspend fun download(
        context: Context,
        info: UpdateManifest,
        onProgress: (Float) -> Unit,
    ): File {
        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        // Empties the folder so only the new download remains; failed deletes are ignored.
        dir.listFiles()?.forEach { it.delete() }
        // A versionCode of 0 or below is named "latest" instead, e.g. 42 gives khelwala-42.apk.
        val target = File(dir, "khelwala-${info.versionCode.takeIf { it > 0 } ?: "latest"}.apk")

        val url = URL(info.apkUrl)
        // Throws before any connection opens, so no file needs cleaning up.
        require(url.protocol == "https") { "Update URL must be https" }
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            instanceFollowRedirects = true
        }
        try {
            val code = connection.responseCode
            check(code in 200..299) { "HTTP ${connection.responseCode}" }
            // This is -1 when the server sends no length; then progress is never reported and the
            // final size check is skipped.
            val total = connection.contentLengthLong
            var copied = 0L
            connection.inputStream.use { input ->
                target.outputStream().use { out ->
                    val buffer = ByteArray(64 * 1024)
                    var read: Int
                    var lastPercent = -1
                    while (true) {
                        // Abort the copy once the calling coroutine is no longer active
                        if (!coroutineContext.isActive) throw CancellationException()
                        read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        copied += read
                        if (total > 0) {
                            // Whole percent, e.g. 5 MiB of 20 MiB gives 25; the callback fires
                            // only when this integer changes, so at most about 101 main-thread
                            // hops.
                            val percent = (copied * 100 / total).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                withContext(Dispatchers.Main) {
                                    // Passes the exact fraction, not the rounded percent.
                                    onProgress(copied.toFloat() / total)
                                }
                            }
                        }
                    }
                }
            }
            check(total <= 0 || copied == total) { "Incomplete download" }
        } catch (e: Exception) {
            // Runs for cancellation too, since that exception type is an Exception.
            target.delete()
            throw e
        } finally {
            connection.disconnect()
        }
        return target
    }
}
