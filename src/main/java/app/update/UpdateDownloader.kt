/*
 * Drives the UI state through one update attempt: indeterminate downloading, then progress, then
 * verifying, then Ready or NeedsPermission depending on install permission. Download and
 * verification run on the IO dispatcher. A download failure other than cancellation becomes an
 * error message, and a failed verification deletes the file before showing its error.
 */
package app.update

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zalritec.khelwala.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import logging.Logger

class UpdateDownloader(
    private val context: Context,
    private val info: UpdateManifest,
    private val uiState: MutableState<UpdateState>,
) {
    suspend fun download() {
        // -1 marks progress as not yet known.
        uiState.value = DownloadingState(-1f)
        val apkFile = try {
            withContext(Dispatchers.IO) {
                ApkDownloader.download(context, info) { progress ->
                    uiState.value = DownloadingState(progress)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the scope stops the attempt instead of showing a download
            // error.
            throw e
        } catch (e: Exception) {
            Logger.error(e, "Update download failed")
            uiState.value = ErrorState(R.string.update_download_failed)
            return
        }

        uiState.value = VerifyingState
        val verified = withContext(Dispatchers.IO) {
            ApkVerifier(context, apkFile, info).verify()
        }
        if (!verified) {
            apkFile.delete()
            uiState.value = ErrorState(R.string.update_verification_failed)
            return
        }

        uiState.value = if (context.packageManager.canRequestPackageInstalls()) {
            Ready(apkFile)
        } else {
            NeedsPermission(apkFile)
        }
    }
}
