/*
 * Holds app configuration decoded from JSON: branding, version codes, download location, checksum,
 * size, release notes and update flags.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so a JSON object missing any key still decodes, and
 * AppConfigDtoJsonAdapter relies on these defaults for absent keys.
 */
@JsonClass(generateAdapter = true)
data class AppConfigDto(
    @Json(name = "logoUrl") val logoUrl: String = "",
    @Json(name = "appName") val appName: String = "KhelWala",
    @Json(name = "latestVersion") val latestVersion: String = "",
    @Json(name = "downloadUrl") val downloadUrl: String = "",
    @Json(name = "latestVersionCode") val latestVersionCode: Int = 0,
    @Json(name = "minSupportedVersionCode") val minSupportedVersionCode: Int = 0,
    @Json(name = "apkSha256") val apkSha256: String = "",
    @Json(name = "releaseNotes") val releaseNotes: ReleaseNotesDto? = null,
    @Json(name = "apkSizeBytes") val apkSizeBytes: Long = 0L,
    // Optional keys; absent ⇒ defaults.
    @Json(name = "forceUpdate") val forceUpdate: Boolean = false,
    @Json(name = "publishedAt") val publishedAt: String? = null,
)
