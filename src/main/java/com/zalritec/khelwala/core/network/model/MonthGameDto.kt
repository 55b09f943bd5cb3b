/*
 * Holds one game type's monthly counts: games played, games won and minutes, each nullable and
 * null by default.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MonthGameDto(@Json(name = "gameType") val gameType: String? = null, @Json(name = "played") val played: Int? = null, @Json(name = "won") val won: Int? = null, @Json(name = "minutes") val minutes: Int? = null)
