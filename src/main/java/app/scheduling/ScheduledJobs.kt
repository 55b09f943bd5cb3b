package app.scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.Closeable

/**
 * The job queue of an offline room's connection: tasks run one at a time, in order, on the main thread
 * (so the room's clock is the main looper's); [schedule] with a delay gives a handle to cancel it. [job]
 * and [socket] stop it. [capacity] is the queue's size hint; the main looper needs none. A queue off the main
 * thread runs its tasks on a [dispatcher] that takes one at a time, in order.
 */
class ScheduledJobs(val capacity: Int, dispatcher: CoroutineDispatcher = Dispatchers.Main) {
    val job: Job = SupervisorJob()
    private val scope = CoroutineScope(dispatcher + job)

    /** Closing the queue's end cancels what is still queued. */
    val socket: Closeable = Closeable { scope.cancel() }

    fun post(task: () -> Unit) {
        scope.launch { task() }
    }

    fun schedule(task: () -> Unit): ScheduledHandle = schedule(0L, task)

    fun schedule(delayMs: Long, task: () -> Unit): ScheduledHandle =
        ScheduledHandle(scope.launch { delay(delayMs); task() })
}

/** A task waiting in [ScheduledJobs]. */
class ScheduledHandle(private val job: Job) {
    fun cancel() = job.cancel()
}
