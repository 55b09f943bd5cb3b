package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO for an AI room.
 *
 * All fields have defaults, which Moshi uses when fields are absent.
 */
@JsonClass(generateAdapter = true)
data class AIRoomDto(
    @Json(name = "roomId")
    val roomId: String = "",

    @Json(name = "mode")
    val mode: String = "ai",

    @Json(name = "status")
    val status: String = "WAITING",

    @Json(name = "aiDifficulty")
    val aiDifficulty: String = "hard",

    @Json(name = "aiThinkingDelay")
    val aiThinkingDelay: Int = 1000,

    @Json(name = "players")
    val players: List<AIPlayerDto> = emptyList(),

    @Json(name = "currentTurn")
    val currentTurn: Int = 0,

    @Json(name = "turnCount")
    val turnCount: Int = 0,

    @Json(name = "rollCount")
    val rollCount: Int = 0,

    @Json(name = "diceRolls")
    val diceRolls: List<Int> = emptyList(),

    @Json(name = "lastRoll")
    val lastRoll: Int? = null,

    @Json(name = "consecutiveSixes")
    val consecutiveSixes: Int = 0,

    @Json(name = "createdAt")
    val createdAt: Long = 0L,

    @Json(name = "updatedAt")
    val updatedAt: Long = 0L,

    @Json(name = "startedAt")
    val startedAt: Long = 0L,
)
