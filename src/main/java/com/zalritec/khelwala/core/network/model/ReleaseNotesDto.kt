/*
 * Carries release notes as two strings, keyed en and hi, each defaulting to empty.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReleaseNotesDto(
    @Json(name = "en") val en: String = "",
    @Json(name = "hi") val hi: String = "",
)
