package com.zalritec.khelwala.domain.repository

import app.bot.Result
import kotlinx.coroutines.flow.StateFlow

/**
 * Daily/weekly engagement: streak, month activity, challenges, buddies and
 * the starter quest.
 */
interface EngagementRepository {
    /** Whole daily/weekly engagement for a screen/ViewModel to collect. */
    val engagement: StateFlow<Engagement?>

    /** How many offline game results are not yet synced to the backend. */
    val pendingOfflineResults: StateFlow<Int>

    /** Hydrates `engagement` from the last persisted snapshot. */
    suspend fun loadCached()

    /** Pulls the latest engagement from the backend into the cache. */
    suspend fun refresh(): Result<Engagement>

    /**
     * The claims return the awarded XP and, when known, the new total and level; a claim the
     * server refuses fails with ClaimRejectedException.
     */
    suspend fun claimChallenge(id: String): Result<EngagementClaim>

    suspend fun claimMilestone(days: Int): Result<EngagementClaim>

    /** The date the celebration was last shown, or `null` if never. */
    suspend fun lastCelebratedDate(): String?

    suspend fun setLastCelebratedDate(date: String)

    /**
     * Sends [pendingOfflineResults] to the backend; the report is null when nothing was sent.
     */
    suspend fun syncOfflineResults(): Result<OfflineSyncReport?>

    suspend fun claimStarterQuest(): Result<EngagementClaim>

    // --- Buddies ---
    suspend fun getBuddies(): Result<List<Buddy>>
    /**
     * Invite and accept return the buddy pair as the server now holds it; a refusal fails with
     * EngagementApiException carrying the server's code. Declining an invite is removeBuddy.
     */
    suspend fun inviteBuddy(friendId: String): Result<Buddy>
    suspend fun acceptBuddy(pairId: String): Result<Buddy>
    suspend fun removeBuddy(pairId: String): Result<Unit>

    /**
     * Starts keeping engagement in sync. Implementations without a sync
     * mechanism treat this as a no-op.
     */
    fun startAutoSync()
}
