/*
 * Groups one game's configuration: enabled modes, AI and bot options, roll, move and turn
 * timeouts, skip lives, disconnect grace, sweeper interval, and switches for ending without humans
 * and timing human turns.
 */
package game.core

import app.bot.BotProfile

data class GameSettings(
    val modes: List<String>,
    val aiEnabled: Boolean,
    val duration2pSec: Int,
    val duration4pSec: Int,
    val turnTimeoutMs: Long,
    val rollTimeoutMs: Long,
    val moveTimeoutMs: Long,
    val maxSkipLives: Int,
    val bots: List<BotProfile>,
    val aiDifficulty: String,
    val aiThinkingDelayMs: Long,
    val disconnectGraceMs: Long,
    val sweeperIntervalMs: Long,
    val endWhenNoHumanRemains: Boolean,
    val passAndPlayTurnTimeoutSec: Int,
    val humanTurnTimeoutEnabled: Boolean
)
