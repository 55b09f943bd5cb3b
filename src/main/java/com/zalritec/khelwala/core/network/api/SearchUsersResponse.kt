/*
 * Pairs a success flag with a users list, empty by default, and an optional message.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.UserDto

data class SearchUsersResponse(
    val success: Boolean,
    val users: List<UserDto> = emptyList(),
    val message: String? = null
)
