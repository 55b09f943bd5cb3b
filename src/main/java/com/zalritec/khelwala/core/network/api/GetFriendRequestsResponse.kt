/*
 * Wraps the friend-request list reply with a success flag and an optional message, and requests
 * defaults to an empty list.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.FriendRequestDto

data class GetFriendRequestsResponse(
    val success: Boolean,
    val requests: List<FriendRequestDto> = emptyList(),
    val message: String? = null
)
