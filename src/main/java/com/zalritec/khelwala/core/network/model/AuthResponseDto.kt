package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Backend auth responses. */
@JsonClass(generateAdapter = true)
data class AuthResponseDto(
    @Json(name = "user") val user: UserDto,
    @Json(name = "tokens") val tokens: TokenDto,
    @Json(name = "isNewUser") val isNewUser: Boolean = false,
)
