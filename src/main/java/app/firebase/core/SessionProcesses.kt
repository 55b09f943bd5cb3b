package app.firebase.core

import Z.e_2
import android.app.ActivityManager
import android.content.Context

/** A collection of functions to get the application's process data for Firebase Sessions SDK. */
internal object SessionProcesses {
  /** Returns the list of active processes associated with this application. */
  fun getProcessDetails(context: Context): List<ProcessDetails> {
    // Holds the app's uid, not a pid. Running processes are matched by uid.
    val processId = context.applicationInfo.uid
    // A running process whose name equals this one is flagged as the default process.
    val provider = context.applicationInfo.processName
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // A missing ActivityManager or a null process list gives an empty list. Null entries are
    // dropped.
    val runningAppProcesses =
      activityManager?.runningAppProcesses.orEmpty().filterNotNull().filter { it.uid == processId }
    return runningAppProcesses.map {
      ProcessDetails(
        processName = it.processName,
        pid = it.pid,
        importance = it.importance,
        isDefaultProcess = it.processName == provider,
      )
    }
  }

  /** Key used in the Sessions Datastore to store the current session ID. */
  val sessionIdKey = e_2("session_id")
}
