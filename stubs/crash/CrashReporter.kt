package crash

/**
 * Stand-in for the crash reporting service that the application starts (crash reports go to an
 * outside service, which isn't rebuilt here): it starts nothing and sends nothing.
 */
class CrashReporter private constructor() {
    /** Starts crash reporting: here, nothing is started. */
    fun initialize() = Unit

    companion object {
        private val instance = CrashReporter()

        fun getInstance(): CrashReporter = instance
    }
}
