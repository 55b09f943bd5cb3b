/*
 * Pagination metadata read from JSON: page, limit, total and totalPages, all four of them required
 * non-null integers.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaginationDto(
    @Json(name = "page")       val page: Int,
    @Json(name = "limit")      val limit: Int,
    @Json(name = "total")      val total: Int,
    @Json(name = "totalPages") val totalPages: Int,
)
