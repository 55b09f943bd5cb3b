/*
 * Routes log calls by the mode fixed at construction. In mode 1, every public method forwards the
 * same call, with its arguments unchanged, to each logger in LoggerRegistry.loggers, and nothing
 * else happens. In mode 0, calls go through log, which builds one string from the format message,
 * its arguments and any stack trace. It then sends warnings and errors to Firebase Crashlytics and
 * drops verbose and debug. Any other mode value makes log throw AssertionError.
 */
package app.bot

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.LoggerRegistry
import java.io.PrintWriter
import java.io.StringWriter

class Logger(private val mode: Int) {

    /**
     * Per-thread tag used as the prefix of the next Crashlytics line. The log method reads and
     * clears it, so a tag applies to one message only.
     */
    private val threadTag = ThreadLocal<String>()

    fun verbose(message: String?, vararg args: Any?) {
        when (mode) {
            MODE_ANDROID -> {
                for (logger in LoggerRegistry.loggers) logger.verbose(message, *args)
            }
            else -> log(Log.VERBOSE, null, message, *args)
        }
    }

    fun debug(message: String?, vararg args: Any?) {
        when (mode) {
            MODE_ANDROID -> {
                for (logger in LoggerRegistry.loggers) logger.debug(message, *args)
            }
            else -> log(Log.DEBUG, null, message, *args)
        }
    }

    fun warn(message: String?, vararg args: Any?) {
        when (mode) {
            MODE_ANDROID -> {
                for (logger in LoggerRegistry.loggers) logger.warn(message, *args)
            }
            else -> log(Log.WARN, null, message, *args)
        }
    }

    fun warnWithThrowable(t: Throwable?, message: String?, vararg args: Any?) {
        when (mode) {
            MODE_ANDROID -> {
                for (logger in LoggerRegistry.loggers) logger.warnWithThrowable(t, message, *args)
            }
            else -> log(Log.WARN, t, message, *args)
        }
    }

    /**
     * The exception is both the throwable and the only content, so log records just its stack
     * trace.
     */
    fun warnException(ex: Exception?) {
        when (mode) {
            MODE_ANDROID -> {
                for (logger in LoggerRegistry.loggers) logger.warnException(ex)
            }
            else -> log(Log.WARN, ex, null)
        }
    }

    fun error(message: String?, vararg args: Any?) {
        when (mode) {
            MODE_ANDROID -> {
                for (logger in LoggerRegistry.loggers) logger.error(message, *args)
            }
            else -> log(Log.ERROR, null, message, *args)
        }
    }

    fun errorWithThrowable(t: Throwable?, message: String?, vararg args: Any?) {
        when (mode) {
            MODE_ANDROID -> {
                for (logger in LoggerRegistry.loggers) logger.errorWithThrowable(t, message, *args)
            }
            else -> log(Log.ERROR, t, message, *args)
        }
    }

    /**
     * Builds the text first and then dispatches by mode. The tag is consumed even when the message
     * is later dropped for its low priority.
     */
    private fun log(priority: Int, t: Throwable?, message: String?, vararg args: Any?) {
        // consume the tag
        val tag = threadTag.get()
        if (tag != null) {
            threadTag.remove()
        }

        var msg: String? = null
        // An empty message counts as missing, so with a throwable only its stack trace is logged.
        if (message != null && !message.isEmpty()) {
            msg = message
            // Formatting runs only when there are arguments, so a plain message holding a percent
            // sign is kept as it is instead of throwing.
            if (args.isNotEmpty()) {
                msg = String.format(message, *args)
            }
            // The stack trace is appended on its own line after the formatted message.
            if (t != null) {
                val sw = StringWriter(256)
                val pw = PrintWriter(sw, false)
                t.printStackTrace(pw)
                pw.flush()
                val stack = sw.toString()
                msg = "$msg\n$stack"
            }
        } else {
            // nothing to log without a message or a throwable
            if (t == null) {
                return
            }
            val sw = StringWriter(256)
            val pw = PrintWriter(sw, false)
            t.printStackTrace(pw)
            pw.flush()
            msg = sw.toString()
        }

        when (mode) {
            MODE_FABRIC -> {
                // only warnings and above are sent
                if (priority >= Log.WARN) {
                    try {
                        // prefix the level letter
                        val level: String = when (priority) {
                            Log.WARN -> "W"
                            Log.ERROR -> "E"
                            Log.ASSERT -> "A"
                            else -> "?"
                        }
                        // Example: priority ERROR, tag Net and message "fail %d" with argument 3
                        // give "E/Net: fail 3". Without a tag the prefix reads "E/null".
                        val logMsg = "$level/$tag: $msg"
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.log(logMsg)

                        if (t != null) {
                            // record as non-fatal
                            crashlytics.recordException(t)
                        }
                    } catch (ex: Exception) {
                        // failures while logging are ignored
                    }
                }
            }
            else -> throw AssertionError()
        }
    }

    companion object {

        // forwards every call to the registered loggers
        private const val MODE_ANDROID = 1
        /**
         * Mode that sends warnings and above to Crashlytics through log.
         */
        private const val MODE_FABRIC = 0
    }
}
