package com.zalritec.khelwala.domain.repository

import app.bot.Result
import com.zalritec.khelwala.core.model.AuthResponse
import com.zalritec.khelwala.core.model.AuthToken
import com.zalritec.khelwala.core.model.User
import kotlinx.coroutines.flow.Flow

/**
 * Contract for authentication.
 */
interface AuthRepository {
    /** The stored user, or null while none is saved. */
    fun observeCurrentUser(): Flow<User?>
    val isLoggedIn: Flow<Boolean>

    /** The stored access token, or null. */
    suspend fun getAuthToken(): String?
    suspend fun getUserId(): String?

    /**
     * Failures come back as [app.bot.ErrorResult]; nothing is thrown.
     */
    suspend fun deviceLogin(deviceId: String): Result<AuthResponse>

    suspend fun refreshToken(): Result<AuthToken>

    suspend fun uploadAvatar(bytes: ByteArray): Result<User>
    suspend fun removeAvatar(): Result<User>
    suspend fun updateProfile(displayName: String?, avatar: String?): Result<User>
    suspend fun deleteAccount(): Result<Unit>
}
