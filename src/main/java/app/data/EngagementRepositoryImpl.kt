package app.data

import android.content.Context
import app.auth2.PreferencesStore
import app.bot.ErrorResult
import app.bot.Loading
import app.bot.Result
import app.bot.SuccessResult
import app.mapper.toDomain
import com.zalritec.khelwala.core.network.api.EngagementApi
import com.zalritec.khelwala.core.network.model.BuddyDto
import com.zalritec.khelwala.core.network.model.EngagementDto
import com.zalritec.khelwala.core.network.model.EngagementJson
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.EngagementApiException
import com.zalritec.khelwala.domain.repository.EngagementRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/** Repository for engagement data, with an offline queue of pending results. */
class EngagementRepositoryImpl(
  private val context: Context,
  private val api: EngagementApi,
  private val prefs: PreferencesStore,
  private val json: EngagementJson
) : EngagementRepository {

  /**
   * Built on first use, so the store is not opened until queue or cache access.
   */
  private val store by lazy {
    EngagementMessageStore(context)
  }

  /**
   * SupervisorJob keeps one failed sync from cancelling the scope for later launches.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val mutex = Mutex()
  private val syncStarted = AtomicBoolean(false)

  private val engagementState = MutableStateFlow<Engagement?>(null)
  override val engagement: StateFlow<Engagement?> =
    engagementState.asStateFlow()

  override val pendingOfflineResults: StateFlow<Int>
    get() = store.sizeFlow

  /**
   * Id of the user whose engagement was last loaded from cache; null when none was.
   */
  @Volatile private var cachedKey: String? = null

  /**
   * A blank id counts as signed out, like a false access-token flag.
   */
  private suspend fun loadUserId(): String? {
    return if (prefs.accessTokenFlow.first()) {
      prefs.getUserId()?.takeIf { it.isNotBlank() }
    } else null
  }

  /**
   * Clears the loaded engagement when a different user, or no user, replaces the one it was cached
   * for.
   */
  private fun resetIfUserChanged(userId: String?) {
    if (cachedKey != null && cachedKey != userId) {
      engagementState.value = null
      cachedKey = null
    }
  }

  override suspend fun loadCached() {
    val uid = loadUserId() ?: run {
      resetIfUserChanged(null)
      return
    }
    resetIfUserChanged(uid)
    // An engagement already in memory wins over the disk cache.
    if (engagementState.value != null) return
    val e = withContext(Dispatchers.IO) {
      store.getCachedEngagement(uid)
        ?.let { json.decodeFromString<EngagementDto>(it) }
    }
    // Rechecked after the IO read, since another caller may have filled the state meanwhile.
    if (e != null && engagementState.value == null) {
      cachedKey = uid
      val domain = e.toDomain()
      // compareAndSet leaves any value set concurrently in place.
      engagementState.compareAndSet(expect = null, update = domain)
    }
  }

  override suspend fun refresh() {
    withContext(Dispatchers.IO) {
      syncOfflineResults()
    }
  }

  override suspend fun lastCelebratedDate(): String? = prefs.getStreakCelebratedDate()
  override suspend fun setLastCelebratedDate(date: String) = prefs.setStreakCelebratedDate(date)

  override fun startAutoSync() {
    // Only the first call per instance launches a sync; later calls do nothing.
    if (syncStarted.compareAndSet(false, true)) {
      scope.launch { syncOfflineResults() }
    }
  }

  override suspend fun syncOfflineResults() {
    withContext(Dispatchers.IO) {
      // Serializes syncs so a refresh and the auto sync never send the same queued message twice.
      mutex.withLock {
        val pending = store.getPending()
        for (msg in pending) {
          try {
            api.gameResult(msg.body)
            // A message leaves the queue only after the call returns without throwing.
            store.remove(msg.id)
          } catch (e: HttpException) {
            // HTTP statuses in transientStatusCodes keep the message for the next sync; any other
            // status drops it.
            if (e.code() !in transientStatusCodes) {
              store.remove(msg.id)
            }
          } catch (e: Exception) {
            // Network error; keep in queue, retry later
          }
        }
      }
    }
  }

  override suspend fun getBuddies(): Result<List<Buddy>> = apiCall {
    // A null body becomes an empty list; buddies that fail to map are dropped.
    api.getBuddies()
  }.let { r -> when (r) { is SuccessResult -> SuccessResult((r.data ?: emptyList()).mapNotNull { it.toDomain() }); is ErrorResult -> r; is Loading -> Loading } }

  override suspend fun inviteBuddy(invitedUserId: String): Result<Buddy> = mapBuddyResult(apiCall {
    api.inviteBuddy(invitedUserId)
  })

  override suspend fun acceptBuddy(inviteId: String): Result<Buddy> = mapBuddyResult(apiCall {
    api.acceptBuddy(inviteId)
  })

  override suspend fun removeBuddy(inviteId: String): Result<Unit> =
    apiCall {
      api.removeBuddy(inviteId)
    }.let { r -> when (r) { is SuccessResult -> SuccessResult(Unit); is ErrorResult -> r; is Loading -> Loading } }

  override suspend fun claimChallenge(challengeType: String): Result<Unit> =
    claimCall {
      api.claimChallenge(challengeType)
    }

  override suspend fun claimMilestone(milestone: Int): Result<Unit> =
    claimCall {
      api.claimMilestone(milestone)
    }

  override suspend fun claimStarterQuest(): Result<Unit> {
    val result = claimCall {
      api.claimStarterQuest()
    }
    // Only a loaded engagement with a starter quest is changed; otherwise the state stays as it
    // was.
    if (result is SuccessResult) {
      // Best-effort local optimistic update.
      engagementState.value = engagementState.value?.copy(
        starterQuest = engagementState.value?.starterQuest?.copy(firstWinClaimed = true)
      )
    }
    return result
  }

  /** Maps a buddy response to a domain buddy; an empty or unmappable body is an error. */
  private fun mapBuddyResult(result: Result<BuddyDto?>): Result<Buddy> = when (result) {
    is SuccessResult -> result.data?.let { it.toDomain() }?.let { SuccessResult(it) }
      ?: ErrorResult(EngagementApiException(null, 200, "Empty buddy"))
    is ErrorResult -> result
    is Loading -> Loading
  }

  /** Runs an API call on the IO dispatcher and wraps its outcome. */
  private suspend fun <T> apiCall(block: suspend () -> Response<T>): Result<T?> =
    withContext(Dispatchers.IO) {
      // Only IOException becomes an ErrorResult; other exceptions reach the caller.
      try {
        val response = block()
        if (response.isSuccessful) SuccessResult(response.body())
        else ErrorResult(EngagementApiException(null, response.code(), response.message()))
      } catch (e: IOException) {
        ErrorResult(e)
      }
    }

  /** Runs a claim request on the IO dispatcher; only its success matters. */
  private suspend fun claimCall(block: suspend () -> Response<*>): Result<Unit> =
    withContext(Dispatchers.IO) {
      try {
        val response = block()
        if (response.isSuccessful) SuccessResult(Unit)
        else ErrorResult(EngagementApiException(null, response.code(), response.message()))
      } catch (e: IOException) {
        ErrorResult(e)
      }
    }

  companion object {
    /**
     * Statuses that keep a queued result rather than discarding it.
     */
    private val transientStatusCodes = setOf(400, 413, 422)
  }
}
