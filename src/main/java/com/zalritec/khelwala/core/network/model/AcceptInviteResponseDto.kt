/*
 * Carries a required room id and an optional room value of any JSON shape, which defaults to null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcceptInviteResponseDto(
    @Json(name = "roomId") val roomId: String,
    @Json(name = "room") val room: Any? = null
)
