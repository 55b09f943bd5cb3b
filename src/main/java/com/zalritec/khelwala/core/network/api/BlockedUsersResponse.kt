/*
 * Blocked users reply; users defaults empty, message defaults null.
 */
package com.zalritec.khelwala.core.network.api

data class BlockedUsersResponse(
    val success: Boolean,
    val users: List<BlockedUserDto> = emptyList(),
    val message: String? = null
)
