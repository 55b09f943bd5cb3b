package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Generic paginated response from the server.
 */
@JsonClass(generateAdapter = true)
data class PaginatedResponse<T>(
    @Json(name = "items")   val items: List<T>,
    @Json(name = "page")    val page: Int,
    @Json(name = "limit")   val limit: Int,
    @Json(name = "total")   val total: Int,
    @Json(name = "hasMore") val hasMore: Boolean,
)
