package app.data

import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import app.mapper.toDto
import com.zalritec.khelwala.core.network.model.OfflineResultsRequest
import com.zalritec.khelwala.domain.repository.OfflineSyncReport
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import logging.Logger

/**
 * Drains the persisted offline results in batches of 50, at most six batches per run.
 * A batch the server accepted is cleared. An HTTP error whose status is in
 * [EngagementRepositoryImpl.REFUSED_STATUS_CODES] drops the batch and counts it as
 * rejected; any other failure ends the run with an error. Anything left stays queued.
 */
internal class SyncOfflineResultsJob(private val owner: EngagementRepositoryImpl) {

    suspend fun run(): app.bot.Result<OfflineSyncReport?> = with(owner) {
        mutex.withLock {
            // Without a user id nothing is sent and the queue is left as is.
            loadUserId() ?: return@withLock SuccessResult(null)
            if (store.sizeFlow.value == 0) return@withLock SuccessResult(null)

            var accepted = 0
            var duplicates = 0
            var rejected = 0
            var sentAnything = false
            // Bounds the number of batches so the drain always returns.
            val batchCap = 6
            // At most 6 × 50 = 300 entries per run; with 320 pending, 20 stay for the next run.
            repeat(batchCap) {
                // Prunes the stored entries and takes the next batch under the store's lock.
                val batch = synchronized(store.lock) {
                    store.prune(store.load())
                    store.load().take(50)
                }
                // Skips only this iteration; the remaining ones reload the store and find it empty
                // too.
                if (batch.isEmpty()) return@repeat
                try {
                    val resp = api.syncOfflineResults(
                        OfflineResultsRequest(batch.map { it.toDto() }),
                    )
                    if (!resp.success) {
                        // Batches cleared earlier in this run stay cleared, but their counts are
                        // not reported.
                        return@withLock ErrorResult(
                            IllegalStateException(resp.error?.message ?: "Sync refused"),
                        )
                    }
                    // Entries are cleared only after the server accepts them, so a failed or
                    // refused batch stays queued for the next run.
                    store.removeResults(ArrayList(batch.map { it.clientId }))
                    sentAnything = true
                    resp.data?.let {
                        // Missing counts add 0.
                        accepted += it.accepted ?: 0
                        duplicates += it.duplicates ?: 0
                        rejected += it.rejected ?: 0
                    }
                } catch (e: HttpException) {
                    if (e.code() !in EngagementRepositoryImpl.REFUSED_STATUS_CODES) {
                        return@withLock ErrorResult(e.message(), e)
                    }
                    Logger.warn("offline results batch dropped: HTTP ${e.code()}")
                    store.removeResults(ArrayList(batch.map { it.clientId }))
                    rejected += batch.size
                    sentAnything = true
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of being reported as
                    // a sync error.
                    if (e is CancellationException) throw e
                    return@withLock ErrorResult(e.message, e)
                }
            }
            SuccessResult(
                if (sentAnything) {
                    // Reports what is still queued after this run.
                    OfflineSyncReport(accepted, duplicates, rejected, store.sizeFlow.value)
                } else {
                    null
                },
            )
        }
    }
}
