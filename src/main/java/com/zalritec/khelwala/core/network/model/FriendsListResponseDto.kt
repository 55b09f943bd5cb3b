package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both fields are required; FriendsListResponseDtoJsonAdapter fails on a missing or null key.
 */
@JsonClass(generateAdapter = true)
data class FriendsListResponseDto(
    @Json(name = "friends")    val friends: List<FriendDto>,
    @Json(name = "pagination") val pagination: PaginationDto,
)
