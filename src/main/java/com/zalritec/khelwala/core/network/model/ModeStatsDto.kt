package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Mode keys in JSON are "2p" / "4p" / "ai". */
@JsonClass(generateAdapter = true)
data class ModeStatsDto(
    @Json(name = "2p") val twoPlayer: ModeStatEntryDto? = null,
    @Json(name = "4p") val fourPlayer: ModeStatEntryDto? = null,
    @Json(name = "ai") val ai: ModeStatEntryDto? = null,
)
