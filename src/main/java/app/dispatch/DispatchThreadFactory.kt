package app.dispatch

import java.util.concurrent.ThreadFactory

/**
 * Makes the app's background worker threads, named by [kind] (1: the bot roster's single worker), as daemons, so an
 * idle worker never keeps the process alive.
 */
class DispatchThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "kw-worker-$kind").apply { isDaemon = true }
}
