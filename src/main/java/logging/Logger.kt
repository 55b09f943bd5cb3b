package logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * The app's logger, as app/bot/Logger.kt has it (Timber's forest merged with the app's Crashlytics
 * tree), on the real Timber. The companion (mode 1) is the forest: every call on it hands on to
 * Timber, and so to the trees planted (see [LogTrees]). Mode 0 is the tree the application plants:
 * it sends warnings and above to Crashlytics. Messages are formatted with [args] as String.format
 * does.
 */
open class Logger(private val mode: Int) : Timber.Tree() {
    fun verbose(message: String?, vararg args: Any?) = Timber.v(message, *args)

    fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)

    fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)

    fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)

    fun warn(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    fun warnWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)

    fun error(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    fun errorWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (mode != MODE_FABRIC) throw AssertionError()
        // only warnings and above are sent
        if (priority < Log.WARN) return
        try {
            // prefix the level letter
            val level: String = when (priority) {
                Log.WARN -> "W"
                Log.ERROR -> "E"
                Log.ASSERT -> "A"
                else -> "?"
            }
            // Example: an error "boom" with no tag becomes "E/null: boom".
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("$level/$tag: $message")
            // record as non-fatal
            if (t != null) crashlytics.recordException(t)
        } catch (ex: Exception) {
            // failures while logging are ignored
        }
    }

    /** The forest (mode 1): only the planted trees log. */
    companion object : Logger(1) {
        /** Only this mode reaches the Crashlytics branch in [log]. */
        private const val MODE_FABRIC = 0
    }
}
