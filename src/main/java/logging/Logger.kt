package logging

import timber.log.Timber

/**
 * The app's logger. Every call hands on to Timber, and so to the trees
 * planted at start (see [LogTrees]). Messages are formatted with [args] as
 * String.format does.
 */
object Logger {
    fun verbose(message: String?, vararg args: Any?) = Timber.v(message, *args)

    fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)

    fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)

    fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)

    fun warn(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    fun warnWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)

    fun error(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    fun errorWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
}
