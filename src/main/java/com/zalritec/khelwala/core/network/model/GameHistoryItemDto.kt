/*
 * Holds one game-history record decoded from JSON, with each property read from the key of the
 * same name. Only id is required; every other field is nullable or has a default, so records
 * missing those keys still decode.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi builds this adapter at compile time and uses the Kotlin defaults for absent keys, so a
 * record with only "id" gets mode "2p", result "draw" and zero counts. The four timestamps stay as
 * raw strings, each possibly null.
 */
@JsonClass(generateAdapter = true)
data class GameHistoryItemDto(
    @Json(name = "id")          val id: String,
    @Json(name = "matchId")     val matchId: String? = null,
    @Json(name = "userId")      val userId: String? = null,
    @Json(name = "mode")        val mode: String = "2p",
    @Json(name = "result")      val result: String = "draw",
    @Json(name = "placement")   val placement: Int = 0,
    @Json(name = "totalMoves")  val totalMoves: Int = 0,
    @Json(name = "captures")    val captures: Int = 0,
    @Json(name = "opponent")    val opponent: GameOpponentDto? = null,
    @Json(name = "players")     val players: List<GameOpponentDto>? = null,
    @Json(name = "duration")    val duration: Int = 0,
    @Json(name = "endedAt")     val endedAt: String? = null,
    @Json(name = "finishedAt")  val finishedAt: String? = null,
    @Json(name = "createdAt")   val createdAt: String? = null,
    @Json(name = "startedAt")   val startedAt: String? = null,
    @Json(name = "gameType")    val gameType: String? = null,
    @Json(name = "xpEarned")    val xpEarned: Int? = null,
    @Json(name = "score")       val score: Int? = null,
)
