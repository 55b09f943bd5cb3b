package logging

import timber.log.Timber

/**
 * The app's logger, a Timber tree. Mode 0 is the tree the application plants
 * at start: Timber hands it each message, and it writes to logcat as Timber's
 * DebugTree does. The companion (mode 1) is the forest: every call on it hands
 * on to Timber, and so to the trees planted (see [LogTrees]). Messages are
 * formatted with [args] as String.format does.
 */
open class Logger(mode: Int) : Timber.DebugTree() {
    fun verbose(message: String?, vararg args: Any?) = Timber.v(message, *args)

    fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)

    fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)

    fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)

    fun warn(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    fun warnWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)

    fun error(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    fun errorWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    companion object : Logger(1)
}

