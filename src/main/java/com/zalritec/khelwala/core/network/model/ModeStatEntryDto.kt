package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** One bucket of per-mode performance counters. */
@JsonClass(generateAdapter = true)
data class ModeStatEntryDto(
    @Json(name = "played") val played: Int = 0,
    @Json(name = "won") val won: Int = 0,
)
