package com.zalritec.khelwala.core.network.model

/**
 * One friend in `GET api/friends`, flat like UserDto: the invite list reads id, displayName,
 * avatar and isOnline. It has no generated adapter, so Moshi's Kotlin reflection reads it.
 */
data class FriendDto(
    val id: String,
    val displayName: String? = null,
    val avatar: String? = null,
    val isOnline: Boolean = false,
)
