/*
 * Carries three optional counts, accepted, duplicates and rejected, read from JSON keys of the
 * same names; any count left out defaults to null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfflineResultsSyncDto(
    @Json(name = "accepted")   val accepted: Int? = null,
    @Json(name = "duplicates") val duplicates: Int? = null,
    @Json(name = "rejected")   val rejected: Int? = null,
)
