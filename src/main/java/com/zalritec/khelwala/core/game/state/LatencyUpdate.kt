/*
 * Sorts a measured latency into a connection-quality band and stores both values in one reduce.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onLatencyUpdate(latencyMs: Long) =
    reduce {
        // Each bound is an exclusive upper limit, so 50 ms counts as GOOD, 199 as FAIR, and 200 or
        // more as POOR.
        val quality = when {
            latencyMs < 50 -> ConnectionQuality.EXCELLENT
            latencyMs < 100 -> ConnectionQuality.GOOD
            latencyMs < 200 -> ConnectionQuality.FAIR
            else -> ConnectionQuality.POOR
        }
        state.copy(connectionQuality = quality, latencyMs = latencyMs)
    }
