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
    suspend fun refresh(): Result<Unit>

    /** Claims a daily/weekly challenge's XP reward. */
    suspend fun claimChallenge(id: String): Result<Unit>

    /** Claims a streak milestone's XP reward. */
    suspend fun claimMilestone(days: Int): Result<Unit>

    /** The date the celebration was last shown, or `null` if never. */
    suspend fun lastCelebratedDate(): String?

    suspend fun setLastCelebratedDate(date: String)

    /** Sends [pendingOfflineResults] to the backend. */
    suspend fun syncOfflineResults(): Result<Unit>

    /**
     * Unlike the other claims, this returns the awarded XP and, when known, the new total and
     * level.
     */
    suspend fun claimStarterQuest(): Result<EngagementClaim>

    // --- Buddies ---
    suspend fun getBuddies(): Result<BuddySummary>
    /**
     * Buddy actions report ALREADY_DONE apart from DONE, so a repeated invite, accept or remove
     * need not surface as a failure.
     */
    suspend fun inviteBuddy(friendId: String): Result<FriendActionOutcome>
    suspend fun acceptBuddy(pairId: String): Result<FriendActionOutcome>
    suspend fun removeBuddy(pairId: String): Result<FriendActionOutcome>

    /**
     * Starts keeping engagement in sync. Implementations without a sync
     * mechanism treat this as a no-op.
     */
    fun startAutoSync()
}
