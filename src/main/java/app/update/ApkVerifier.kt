/*
 * Decides whether a downloaded APK may be installed. Its SHA-256 must equal the manifest's
 * well-formed hex digest, and it must parse as an archive for the running app's package. Its
 * version code must also be above 17.
 */
package app.update

import android.content.Context
import android.os.Build
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import logging.Logger

class ApkVerifier(
    private val context: Context,
    private val apkFile: File,
    private val info: UpdateManifest,
) {
    suspend fun verify(): Boolean {
        val actualSha = apkFile.inputStream().use { stream ->
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
            digest.digest().joinToString(separator = "", transform = HEX_FORMATTER)
        }
        // Normalized to lowercase and required to be exactly 64 hex characters, so a blank or
        // malformed hash fails verification.
        val expectedSha = info.sha256.trim().lowercase(Locale.ROOT)
        val shaMatches = expectedSha.matches(Regex("^[0-9a-f]{64}$")) &&
            actualSha.trim().lowercase(Locale.ROOT) == expectedSha
        if (!shaMatches) {
            Logger.warn("Update sha256 mismatch or missing")
            return false
        }

        val pm = context.packageManager
            // A parse exception and a null result both make verification fail.
            val packageInfo = try {
                pm.getPackageArchiveInfo(apkFile.absolutePath, 0)
            } catch (_: Exception) {
                null
            } ?: return false
        if (packageInfo.packageName != context.packageName) {
            return false
        }
        // API 28 and later expose the long version code; older releases read the deprecated int
        // field.
        val downloadedCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
        }
        return downloadedCode > 17L
    }
}
