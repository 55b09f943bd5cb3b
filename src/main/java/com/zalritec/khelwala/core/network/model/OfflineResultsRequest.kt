/*
 * Wraps a batch of game results in one JSON object under a single results key.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfflineResultsRequest(
    @Json(name = "results") val results: List<OfflineResultDto>,
)
