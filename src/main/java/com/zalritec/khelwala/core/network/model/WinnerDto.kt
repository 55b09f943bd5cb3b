/*
 * Identifies a winner by user id and display name, and both values are required with no defaults.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WinnerDto(
    @Json(name = "userId") val userId: String,
    @Json(name = "displayName") val displayName: String,
)
