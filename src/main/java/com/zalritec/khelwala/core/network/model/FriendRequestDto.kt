package com.zalritec.khelwala.core.network.model

/**
 * One pending request in `GET api/friends/requests`: its id, the sender and when it was sent,
 * as core.model.FriendRequest holds them. It has no generated adapter, so Moshi's Kotlin
 * reflection reads it.
 */
data class FriendRequestDto(
    val id: String,
    val fromUser: UserDto? = null,
    val createdAt: String? = null,
)
