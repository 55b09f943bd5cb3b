/*
 * Wraps one page of friends with a success flag, optional pagination details and an optional
 * message, and friends defaults to an empty list.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.FriendDto
import com.zalritec.khelwala.core.network.model.PaginationDto

data class GetFriendsResponse(
    val success: Boolean,
    val friends: List<FriendDto> = emptyList(),
    val pagination: PaginationDto? = null,
    val message: String? = null
)
