/*
 * Holds one page of game history and derives the page number and page count when the server omits
 * pagination.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameHistoryListDto(
    @Json(name = "games") val games: List<GameHistoryItemDto> = emptyList(),
    @Json(name = "total") val total: Int = 0,
    @Json(name = "hasMore") val hasMore: Boolean = false,
    @Json(name = "pagination") val pagination: HistoryPaginationDto? = null,
) {
    val page: Int get() = pagination?.page ?: 1

    /**
     * Falls back to ceiling division by 20, so a total of 45 gives (45+19)/20 = 3.
     */
    val totalPages: Int get() =
        pagination?.totalPages ?: if (total > 0) ((total + 19) / 20) else 0
}
