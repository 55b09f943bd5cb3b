/*
 * Immutable state of one game room against an AI opponent: its players, turn and roll counters,
 * dice results, timing settings and timestamps.
 */
package com.zalritec.khelwala.core.model

/**
 * All properties are val, so any state change means building a new room, usually with copy().
 */
data class AIRoom(
    val roomId: String,
    val mode: String = "ai",
    val status: String = "active",
    val aiDifficulty: String = "hard",
    val aiThinkingDelay: Int = 1000,
    val players: List<AIPlayer>,
    val currentTurn: Int = 0,
    val turnCount: Int = 0,
    val rollCount: Int = 0,
    val diceRolls: List<Int> = emptyList(),
    val lastRoll: Int? = null,
    val consecutiveSixes: Int = 0,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val startedAt: Long = 0L
)
