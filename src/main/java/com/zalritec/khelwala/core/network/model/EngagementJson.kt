/*
 * Wraps the Moshi adapter for EngagementDto in string decode and encode. decode turns blank input
 * or any parse exception into null instead of throwing.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Moshi

class EngagementJson(
    moshi: Moshi,
) {
    private val adapter = moshi.adapter(EngagementDto::class.java)

    fun decode(json: String?): EngagementDto? {
        if (json.isNullOrBlank()) return null
        return try {
            adapter.fromJson(json)
        } catch (_: Exception) {
            null
        }
    }

    fun encode(dto: EngagementDto): String = adapter.toJson(dto)
}
