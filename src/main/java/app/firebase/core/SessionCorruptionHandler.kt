/*
 * Builds a handler for a CorruptionException in the sessions DataStore that logs a warning naming
 * the current process and returns b_2(true).
 */
package app.firebase.core

import Z.b_2
import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.datastore.core.CorruptionException
import com.google.android.gms.common.util.ProcessUtils

internal object SessionCorruptionHandler {

  /** Handles corrupted sessions DataStore files in Firebase Sessions SDK. */
  val instance: (CorruptionException) -> b_2 =
    { cex ->
      val processName =
        when {
          // API 33 and up asks Process directly, API 28 to 32 tries Application and then
          // ProcessUtils, and older versions use ProcessUtils only; a null name is logged as
          // empty.
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
            Application.getProcessName() ?: ProcessUtils.getMyProcessName()
          else -> ProcessUtils.getMyProcessName()
        } ?: ""
      Log.w("FirebaseSessionsRepo", "CorruptionException in sessions DataStore in $processName.", cex)
      b_2(true)
    }
}
