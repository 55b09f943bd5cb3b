package app.concurrency

import app.request.RequestOptions
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class SemaphorePermitScope(
    private val source: BodySource,
    private val options: RequestOptions,
    private val semaphore: Semaphore,
    private val handler: PermitHandler,
) {
    /**
     * At most as many handle calls run at once as the semaphore has permits. The permit is
     * returned even on failure or cancellation.
     */
    suspend fun withPermit(): PermitResult = semaphore.withPermit {
        // The blocking work runs interruptibly so that cancelling the caller interrupts it.
        runInterruptible { handler.handle(source, options) }
    }
}
