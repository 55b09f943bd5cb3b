package com.zalritec.khelwala.core.game.network

import logging.Logger
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Network resilience utilities for handling unreliable connections.
 *
 * Provides:
 * - Priority queue for action events
 * - State reconciliation after reconnect
 * - Adaptive quality based on latency
 */
object NetworkResilience {

    /**
     * Prioritized action queue that is drained highest priority first.
     *
     * Queued actions older than [expiryMs] are discarded on enqueue/drain.
     */
    class PriorityActionQueue(
        private val maxSize: Int = 50,
        private val expiryMs: Long = 30_000L // 30 seconds default
    ) {
        data class QueuedAction(
            val event: String,
            val data: JSONObject,
            val timestamp: Long,
            val priority: Int = 0 // Higher = more important
        )

        private val queue = ConcurrentLinkedQueue<QueuedAction>()

        /**
         * Remove all expired entries from the queue.
         */
        private fun purgeExpired() {
            val now = System.currentTimeMillis()
            /**
             * The test is strictly greater, so an entry exactly expiryMs old survives. With the
             * default, a 30,000 ms-old entry is kept and a 30,001 ms-old one is removed.
             */
            queue.removeAll { now - it.timestamp > expiryMs }
        }

        /**
         * Enqueue an action with priority.
         * Actions with the same event type are NOT deduplicated.
         * Stale entries older than [expiryMs] are purged first.
         */
        fun enqueue(event: String, data: JSONObject, priority: Int = 0): Boolean {
            // Purging first means expired entries do not count toward maxSize and cannot cause a
            // needless eviction.
            purgeExpired()
            // When full, the head is dropped whatever its priority. That is the earliest inserted
            // entry, so a high-priority action can be evicted to make room for a low-priority one.
            if (queue.size >= maxSize) {
                Logger.warn("PriorityActionQueue: Queue full ($maxSize), dropping oldest")
                // Drop oldest entry
                queue.poll()
            }
            queue.add(QueuedAction(event, data, System.currentTimeMillis(), priority))
            Logger.info("PriorityActionQueue: Queued $event (size=${queue.size})")
            // Always true: a full queue evicts rather than rejects.
            return true
        }

        /**
         * Drain the queue sorted by priority (highest first), preserving FIFO within same priority.
         * Stale entries older than [expiryMs] are purged before draining.
         */
        fun drain(): List<QueuedAction> {
            purgeExpired()
            val actions = mutableListOf<QueuedAction>()
            while (queue.isNotEmpty()) {
                queue.poll()?.let { actions.add(it) }
            }
            // The sort is stable, so actions with equal priority keep their queue order (oldest
            // first). Entries queued by other threads after polling stops wait for the next drain.
            return actions.sortedByDescending { it.priority }
        }

        /**
         * Clear the queue.
         */
        fun clear() {
            queue.clear()
        }

        /**
         * Get queue size.
         */
        fun size(): Int = queue.size
    }

    /**
     * State reconciler for resyncing after reconnection.
     * Compares server state with the last saved local checkpoint.
     */
    class StateReconciler {
        private var lastKnownTurn: Int = -1
        private var lastKnownDiceValue: Int = 0
        private var lastKnownPhase: String = ""
        private var disconnectedAt: Long = 0
        private var reconnectedAt: Long = 0

        /**
         * Save state checkpoint before disconnection.
         */
        fun saveCheckpoint(turn: Int, diceValue: Int, phase: String) {
            lastKnownTurn = turn
            lastKnownDiceValue = diceValue
            lastKnownPhase = phase
        }

        /**
         * Record disconnection timestamp.
         */
        fun onDisconnected() {
            disconnectedAt = System.currentTimeMillis()
            Logger.info("StateReconciler: Disconnected at $disconnectedAt")
        }

        /**
         * Record reconnection and calculate downtime.
         */
        fun onReconnected() {
            reconnectedAt = System.currentTimeMillis()
            val downtimeMs = reconnectedAt - disconnectedAt
            Logger.info("StateReconciler: Reconnected after ${downtimeMs}ms")
        }

        /**
         * Check if reconciliation is needed by comparing server state.
         */
        fun needsReconciliation(serverTurn: Int, serverPhase: String): Boolean {
            // -1 marks "no checkpoint", so nothing is reported before the first saveCheckpoint or
            // after reset. Only turn and phase are compared; the saved dice value plays no part.
            if (lastKnownTurn == -1) return false // No checkpoint saved
            return serverTurn != lastKnownTurn || serverPhase != lastKnownPhase
        }

        /**
         * Calculate how long the connection was down.
         */
        fun getDowntimeMs(): Long = reconnectedAt - disconnectedAt

        /**
         * Reset all checkpoints.
         */
        fun reset() {
            lastKnownTurn = -1
            lastKnownDiceValue = 0
            lastKnownPhase = ""
            disconnectedAt = 0
            reconnectedAt = 0
        }
    }

    /**
     * Adaptive quality manager that adjusts game graphics/effects
     * based on network latency.
     */
    class AdaptiveQualityManager {
        enum class Quality { HIGH, MEDIUM, LOW }

        private val latencySamples = ArrayDeque<Long>(SAMPLE_SIZE)
        /**
         * Stays HIGH until the first sample arrives, because quality is only recomputed in
         * recordLatency.
         */
        private var currentQuality = Quality.HIGH

        companion object {
            private const val SAMPLE_SIZE = 10
            private const val LATENCY_HIGH_THRESHOLD = 150L  // ms
            private const val LATENCY_LOW_THRESHOLD = 500L   // ms
        }

        /**
         * Record a latency measurement.
         */
        fun recordLatency(latencyMs: Long) {
            // This keeps a rolling window of the last SAMPLE_SIZE measurements, so one spike moves
            // the average by at most a tenth of its size.
            if (latencySamples.size >= SAMPLE_SIZE) {
                latencySamples.removeFirst()
            }
            latencySamples.addLast(latencyMs)
            updateQuality()
        }

        /**
         * Get the average latency.
         */
        fun getAverageLatency(): Long {
            if (latencySamples.isEmpty()) return 0
            // average() yields a Double, and toLong truncates it: samples 100 and 101 give 100.
            return latencySamples.average().toLong()
        }

        /**
         * Get the recommended quality level.
         */
        fun getRecommendedQuality(): Quality = currentQuality

        /**
         * Should particle effects be shown?
         */
        fun shouldShowEffects(): Boolean = currentQuality != Quality.LOW

        /**
         * Should trail dots be shown?
         */
        fun shouldShowTrailDots(): Boolean = currentQuality == Quality.HIGH

        /**
         * Get particle count multiplier (0.0 to 1.0).
         */
        fun getParticleMultiplier(): Float = when (currentQuality) {
            Quality.HIGH -> 1.0f
            Quality.MEDIUM -> 0.5f
            Quality.LOW -> 0.2f
        }

        private fun updateQuality() {
            val avg = getAverageLatency()
            // Samples 100 and 200 average 150, which gives MEDIUM. 499 is still MEDIUM, and 500 or
            // more gives LOW.
            currentQuality = when {
                avg < LATENCY_HIGH_THRESHOLD -> Quality.HIGH
                avg < LATENCY_LOW_THRESHOLD -> Quality.MEDIUM
                else -> Quality.LOW
            }
        }
    }

    /**
     * Action timeout detector.
     * Identifies when a player's action has been pending too long.
     */
    class ActionTimeoutTracker {
        companion object {
            private const val DEFAULT_TIMEOUT_MS = 10_000L // 10 seconds
        }

        private val pendingAction = AtomicBoolean(false)
        private val actionStartTime = AtomicLong(0)
        private var actionType = ""

        /**
         * Start tracking a new action.
         */
        fun startTracking(type: String) {
            // Calling this while an action is pending replaces it and restarts the clock.
            actionType = type
            actionStartTime.set(System.currentTimeMillis())
            pendingAction.set(true)
            Logger.info("ActionTimeout: Tracking $type")
        }

        /**
         * Mark the action as completed.
         */
        fun complete() {
            // The compare-and-set clears the flag once, so only one caller logs completion. After
            // checkTimeout has reported TIMED_OUT, complete() does nothing.
            if (pendingAction.compareAndSet(true, false)) {
                val elapsed = System.currentTimeMillis() - actionStartTime.get()
                Logger.info("ActionTimeout: $actionType completed in ${elapsed}ms")
            }
        }

        /**
         * Check if the current action has timed out.
         */
        fun checkTimeout(timeoutMs: Long = DEFAULT_TIMEOUT_MS): TimeoutResult {
            if (!pendingAction.get()) return TimeoutResult.NO_PENDING_ACTION
            val elapsed = System.currentTimeMillis() - actionStartTime.get()
            // Strictly greater: at exactly timeoutMs the action is still waiting. TIMED_OUT is
            // returned once, and later checks return NO_PENDING_ACTION until startTracking is
            // called again.
            return if (elapsed > timeoutMs) {
                if (!pendingAction.compareAndSet(true, false)) return TimeoutResult.NO_PENDING_ACTION
                Logger.warn("ActionTimeout: $actionType timed out after ${elapsed}ms")
                TimeoutResult.TIMED_OUT
            } else {
                TimeoutResult.STILL_WAITING
            }
        }

        /**
         * Cancel tracking.
         */
        fun cancel() {
            pendingAction.set(false)
        }

        enum class TimeoutResult {
            NO_PENDING_ACTION,
            STILL_WAITING,
            TIMED_OUT
        }
    }
}
