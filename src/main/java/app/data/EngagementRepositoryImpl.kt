/*
 * Keeps the signed-in user's engagement in a state flow and offers buddy, claim and offline-sync
 * operations on top of the engagement API. loadCached fills the flow from the JSON cached in
 * preferences for the current user, and resetIfUserChanged clears it when the user changes. API
 * calls run on the IO dispatcher through continuation objects that wrap responses into Result, and
 * buddy results are then mapped to domain types. engagementState, cachedKey, mutex and the lazily
 * opened offline store are internal, so helper objects given this repository share them.
 */
package app.data

import android.content.Context
import app.auth2.PreferencesStore
import app.bot.ErrorResult
import app.bot.Loading
import app.bot.Result
import app.bot.SuccessResult
import app.mapper.toDomain
import com.zalritec.khelwala.core.network.api.EngagementApi
import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.core.network.model.BuddyDto
import com.zalritec.khelwala.core.network.model.BuddyInviteRequest
import com.zalritec.khelwala.core.network.model.EngagementClaimDto
import com.zalritec.khelwala.core.network.model.EngagementJson
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.EngagementApiException
import com.zalritec.khelwala.domain.repository.EngagementClaim
import com.zalritec.khelwala.domain.repository.EngagementRepository
import com.zalritec.khelwala.domain.repository.OfflineSyncReport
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
import offline.OfflineResultRecorder
import java.util.concurrent.atomic.AtomicBoolean

/** Repository for engagement data, with an offline queue of pending results. */
class EngagementRepositoryImpl(
  internal val context: Context,
  internal val api: EngagementApi,
  internal val prefs: PreferencesStore,
  internal val json: EngagementJson
) : EngagementRepository {

  /**
   * The offline results queue that the games record into, built on first use, so the store is
   * not opened until queue access.
   */
  internal val store by lazy {
    OfflineResultRecorder.getQueue(context)
  }

  /**
   * SupervisorJob lets one launched sync coroutine fail without cancelling the other or the scope.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Not locked anywhere in this class; it is internal so that collaborators given this repository
   * can reach it.
   */
  internal val mutex = Mutex()
  /**
   * Flips only once and is never reset, so auto-sync starts at most once per instance.
   */
  private val syncStarted = AtomicBoolean(false)

  internal val engagementState = MutableStateFlow<Engagement?>(null)
  override val engagement: StateFlow<Engagement?> =
    engagementState.asStateFlow()

  /**
   * Reading this opens the lazy store on first access.
   */
  override val pendingOfflineResults: StateFlow<Int>
    get() = store.sizeFlow

  /**
   * User id whose cached engagement was loaded into engagementState; it is set only when
   * loadCached decodes a cached value.
   */
  @Volatile internal var cachedKey: String? = null

  /**
   * A blank id counts as signed out, like a missing access token.
   */
  internal suspend fun loadUserId(): String? {
    // When the user is not logged in, this returns null even if a user id is still stored.
    return if (prefs.isLoggedInFlow.first()) {
      prefs.getUserId()?.takeIf { it.isNotBlank() }
    } else null
  }

  internal fun resetIfUserChanged(userId: String?) {
    // The state is cleared only if a key was recorded and it differs: with cachedKey "a" and
    // userId "b" it is cleared, but with cachedKey null nothing is reset.
    if (cachedKey != null && cachedKey != userId) {
      engagementState.value = null
      cachedKey = null
    }
  }

  override suspend fun loadCached() {
    // When signed out, passing null clears any engagement recorded for a previous user.
    val uid = loadUserId() ?: run {
      resetIfUserChanged(null)
      return
    }
    resetIfUserChanged(uid)
    // A value already in memory wins over the disk cache, so the cache is not read at all.
    if (engagementState.value != null) return
    val e = withContext(Dispatchers.IO) {
      prefs.getCachedEngagement(uid)
        ?.let { json.decode(it) }
    }
    // The value is checked again after the IO read because another coroutine may have published
    // engagement while decoding ran.
    if (e != null && engagementState.value == null) {
      cachedKey = uid
      val domain = e.toDomain()
      // compareAndSet publishes only if the state is still null, so a newer value is never
      // overwritten by stale cache.
      engagementState.compareAndSet(expect = null, update = domain)
    }
  }

  override suspend fun refresh(): Result<Engagement> =
    withContext(Dispatchers.IO) {
      refreshEngagement()
    }

  override suspend fun lastCelebratedDate(): String? = prefs.getStreakCelebratedDate()
  override suspend fun setLastCelebratedDate(date: String) = prefs.setStreakCelebratedDate(date)

  override fun startAutoSync() {
    // The first call flips false to true and launches both coroutines, and every later call does
    // nothing.
    if (syncStarted.compareAndSet(false, true)) {
      scope.launch { syncOfflineResults() }
      // Syncs again whenever the device is back online and signed in.
      scope.launch { ObserveEngagementStateAction(this@EngagementRepositoryImpl)(this) }
    }
  }

  override suspend fun syncOfflineResults(): Result<OfflineSyncReport?> =
    withContext(Dispatchers.IO) {
      SyncOfflineResultsJob(this@EngagementRepositoryImpl).run()
    }

  override suspend fun getBuddies(): Result<List<Buddy>> = apiCall {
    api.getBuddies()
  }.let { r -> when (r) { is SuccessResult -> SuccessResult((r.data ?: emptyList()).mapNotNull { it.toDomain() }); is ErrorResult -> r; is Loading -> Loading } }

  override suspend fun inviteBuddy(friendId: String): Result<Buddy> = mapBuddyResult(apiCall {
    api.inviteBuddy(BuddyInviteRequest(friendId))
  })

  override suspend fun acceptBuddy(pairId: String): Result<Buddy> = mapBuddyResult(apiCall {
    api.acceptBuddy(pairId)
  })

  /**
   * The response body is discarded, so any success maps to Unit.
   */
  override suspend fun removeBuddy(pairId: String): Result<Unit> =
    apiCall {
      api.removeBuddy(pairId)
    }.let { r -> when (r) { is SuccessResult -> SuccessResult(Unit); is ErrorResult -> r; is Loading -> Loading } }

  override suspend fun claimChallenge(id: String): Result<EngagementClaim> =
    claimCall {
      api.claimChallenge(id)
    }

  override suspend fun claimMilestone(days: Int): Result<EngagementClaim> =
    claimCall {
      api.claimMilestone(days)
    }

  override suspend fun claimStarterQuest(): Result<EngagementClaim> {
    val result = claimCall {
      api.claimStarterQuest()
    }
    // The update happens only on success, and it leaves the state null when no engagement or
    // starter quest is present.
    if (result is SuccessResult) {
      // Best-effort local optimistic update.
      engagementState.value = engagementState.value?.copy(
        starterQuest = engagementState.value?.starterQuest?.copy(claimed = true)
      )
    }
    return result
  }

  /** Maps a buddy response to a domain buddy; an empty or unmappable body is an error. */
  private fun mapBuddyResult(result: Result<BuddyDto?>): Result<Buddy> = when (result) {
    is SuccessResult -> result.data?.toDomain()?.let { SuccessResult(it) }
      ?: ErrorResult(EngagementApiException(null, 200, "Empty buddy"))
    is ErrorResult -> result
    is Loading -> Loading
  }

  /** Runs an API call on the IO dispatcher and wraps its outcome (FetchEngagementContinuation). */
  private suspend fun <T> apiCall(block: suspend () -> ApiResponse<T>): Result<T?> =
    withContext(Dispatchers.IO, FetchEngagementContinuation(this, block))

  /** Runs a claim request on the IO dispatcher (ClaimEngagementContinuation). */
  private suspend fun claimCall(block: suspend () -> ApiResponse<EngagementClaimDto>): Result<EngagementClaim> =
    withContext(Dispatchers.IO, ClaimEngagementContinuation(this, block))

  companion object {
    /**
     * HTTP statuses for which SyncOfflineResultsJob drops a batch and counts it as rejected: the
     * server would refuse the same batch again.
     */
    internal val REFUSED_STATUS_CODES = setOf(400, 413, 422)
  }
}
