package com.zalritec.khelwala.domain.repository

import com.zalritec.khelwala.core.model.User
import kotlinx.coroutines.flow.Flow

/**
 * Contract for authentication.
 */
interface AuthRepository {
    val currentUser: Flow<User?>
    val isLoggedIn: Flow<Boolean>

    /**
     * Returns Unit, so a failure can only surface as a thrown exception.
     */
    suspend fun deviceLogin(deviceId: String): Unit

    suspend fun refreshToken(): Unit

    suspend fun uploadAvatar(jpeg: ByteArray): Unit
    suspend fun removeAvatar(): Unit
    suspend fun updateProfile(displayName: String?, avatar: String?): Unit
    suspend fun deleteAccount(): Unit
}
