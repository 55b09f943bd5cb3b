/*
 * Wraps the app config payload with a success flag; both JSON fields are required, neither
 * nullable.
 */
package com.zalritec.khelwala.core.network.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zalritec.khelwala.core.network.model.AppConfigDto

@JsonClass(generateAdapter = true)
data class AppConfigResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "data") val data: AppConfigDto
)
