/*
 * Declares the auth endpoints as suspend Retrofit calls, each mapping one HTTP verb and relative
 * path to a request body object and a response DTO. Serialization is left to the converter
 * configured on Retrofit.
 */
package com.zalritec.khelwala.core.network.api

import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.core.network.model.FirebaseVerifyResponseDto
import com.zalritec.khelwala.core.network.model.RefreshEnvelopeDto
import com.zalritec.khelwala.core.network.model.UpdateProfileResponseDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.PATCH
import retrofit2.http.POST

/**
 * Retrofit service interface for auth endpoints.
 */
interface AuthApi {

    @POST("api/auth/refresh")
    suspend fun refreshToken(
        @Body request: RefreshTokenRequest
    ): RefreshEnvelopeDto

    @PATCH("api/auth/profile")
    suspend fun updateProfile(
        @Body request: UpdateProfileRequest
    ): UpdateProfileResponseDto

    @POST("api/auth/firebase/device/register")
    suspend fun registerDevice(
        @Body request: RegisterDeviceRequest
    ): ApiResponse<Unit>

    @POST("api/auth/firebase/device/unregister")
    suspend fun unregisterDevice(
        @Body request: UnregisterDeviceRequest
    ): ApiResponse<Unit>

    /**
     * Sends neither body nor parameters; only the verb and path select the action.
     */
    @DELETE("api/auth/me")
    suspend fun deleteAccount(): ApiResponse<Unit>

    /**
     * Sends the image as a string field inside AvatarUploadRequest, not as a multipart part, and
     * gets back the same profile DTO as updateProfile.
     */
    @POST("api/auth/me/avatar")
    suspend fun uploadAvatar(
        @Body request: AvatarUploadRequest
    ): UpdateProfileResponseDto

    /**
     * Like upload, this returns the profile DTO.
     */
    @DELETE("api/auth/me/avatar")
    suspend fun removeAvatar(): UpdateProfileResponseDto

    /**
     * Shares its response type with Firebase verification, so both logins yield the same DTO.
     */
    @POST("api/auth/device-login")
    suspend fun deviceLogin(
        @Body request: DeviceLoginRequest
    ): FirebaseVerifyResponseDto
}
