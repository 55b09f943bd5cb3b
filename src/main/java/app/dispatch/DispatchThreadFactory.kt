package app.dispatch

import java.util.concurrent.ThreadFactory

/**
 * Makes the background threads of the app's single-thread executors (app.bot.LazyProvider): daemon
 * threads named for [kind], so a pending task never keeps the process alive.
 */
class DispatchThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, "kw-background-$kind").apply { isDaemon = true }
}
