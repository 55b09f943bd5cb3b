/*
 * Holds the verification response: a required success flag plus optional tokens, expiry, user and
 * onboarding flags, each with a default.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses FirebaseVerifyResponseDtoJsonAdapter for this class.
 */
@JsonClass(generateAdapter = true)
public data class FirebaseVerifyResponseDto(
  @Json(name = "success") val success: Boolean,
  @Json(name = "message") val message: String? = null,
  @Json(name = "accessToken") val accessToken: String? = null,
  @Json(name = "refreshToken") val refreshToken: String? = null,
  @Json(name = "expiresIn") val expiresIn: Int? = null,
  @Json(name = "user") val user: FirebaseUserDto? = null,
  @Json(name = "isNewUser") val isNewUser: Boolean = false,
  @Json(name = "needsOnboarding") val needsOnboarding: Boolean = false,
)
