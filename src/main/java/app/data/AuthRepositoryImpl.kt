/*
 * Bridges the remote AuthApi and the local PreferencesStore, turning server responses into domain
 * User, AuthToken and AuthResponse values. Each method that calls the API turns a false success
 * flag or a missing field into a thrown Exception. Its outer try/catch then turns that into an
 * ErrorResult, except CancellationException, which is rethrown so coroutine cancellation still
 * propagates. Login and token refresh store tokens with a locally computed one-year expiry. Login
 * and profile changes write user fields to the store, and the currentUser flow reads them back.
 */
package app.data

import app.auth2.PreferencesStore
import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.AuthResponse
import com.zalritec.khelwala.core.model.AuthToken
import com.zalritec.khelwala.core.model.User
import com.zalritec.khelwala.core.network.api.AuthApi
import com.zalritec.khelwala.core.network.api.AvatarUploadRequest
import com.zalritec.khelwala.core.network.api.DeviceLoginRequest
import com.zalritec.khelwala.core.network.api.RefreshTokenRequest
import com.zalritec.khelwala.core.network.api.UpdateProfileRequest
import com.zalritec.khelwala.core.network.model.FirebaseVerifyResponseDto
import com.zalritec.khelwala.core.network.model.UpdateProfileResponseDto
import com.zalritec.khelwala.domain.repository.AuthRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import logging.Logger

/**
 * Implementation of AuthRepository using remote API and token storage.
 */
class AuthRepositoryImpl(
    private val api: AuthApi,
    private val preferences: PreferencesStore
) : AuthRepository {

    // Maps the stored user fields to a User, or null while no user is saved
    private val currentUser: Flow<User?> = preferences.userPreferencesFlow.map { prefs ->
        val id = prefs[PreferencesStore.Keys.USER_ID]
        // The store holds values as nullable entries, so a User is built only when id, display
        // name and phone are all non-null; avatar may be absent.
        val displayName = prefs[PreferencesStore.Keys.USER_DISPLAY_NAME]
        val phone = prefs[PreferencesStore.Keys.USER_PHONE]
        // Only null is tested, so the empty strings that login and profile update save for missing
        // name or phone still yield a User.
        if (id != null && displayName != null && phone != null) {
            User(
                id = id,
                phone = phone,
                name = displayName,
                avatar = prefs[PreferencesStore.Keys.USER_AVATAR]
            )
        } else {
            // A partly saved user, for example an id without a phone, also maps to null.
            null
        }
    }

    /**
     * Handle profile update response (common logic for avatar/photo updates).
     */
    private suspend fun handleProfileUpdate(response: UpdateProfileResponseDto): User {
        // Shared by uploadAvatar and removeAvatar; any Exception thrown here reaches the caller's
        // catch and becomes an ErrorResult.
        if (!response.success) {
            throw Exception(response.message ?: "Failed to update photo")
        }

        // A success flag alone is not enough; a response without a user object counts as a
        // failure.
        val dto = response.user ?: throw Exception("No user data in response")

        // Persist the avatar that came back from the server
        preferences.saveUserAvatar(dto.avatar)

        // Only the avatar was written to the store, so stored name and phone stay as they were,
        // while this returned User carries the server's values with "" for missing ones.
        return User(
            id = dto.id,
            phone = dto.phone ?: "",
            name = dto.displayName ?: "",
            avatar = dto.avatar,
            email = dto.email,
            isVerified = dto.isVerified
        )
    }

    /**
     * Handle device login or OTP verification response (common logic).
     */
    private suspend fun handleLoginResponse(
        response: FirebaseVerifyResponseDto,
        errorMessage: String = "Login failed"
    ): AuthResponse {
        // The server's message wins over the fallback text when present.
        if (!response.success) {
            throw Exception(response.message ?: errorMessage)
        }

        // These checks run before anything is saved, so a response missing a token or user leaves
        // the stored login state unchanged.
        val accessToken = response.accessToken ?: throw Exception("No access token in response")
        val refreshToken = response.refreshToken ?: throw Exception("No refresh token in response")
        val userDto = response.user ?: throw Exception("No user data in response")

        // 1 year (365 days) expiration
        val expiresAt = System.currentTimeMillis() + (365 * 24 * 60 * 60 * 1000L)
        // The expiry is computed on the device, not taken from the server; 365*24*60*60 is
        // 31,536,000 as an Int, and multiplying by 1000L promotes it to 31,536,000,000 ms.
        preferences.saveTokens(accessToken, refreshToken, expiresAt)

        // Tokens are saved before the user, so if this call throws, the new tokens stay stored
        // while the caller receives an ErrorResult.
        preferences.saveUser(
            userDto.id,
            userDto.displayName ?: "",
            userDto.phone ?: "",
            userDto.avatar
        )

        val user = User(
            id = userDto.id,
            phone = userDto.phone ?: "",
            name = userDto.displayName ?: "",
            avatar = userDto.avatar,
            email = userDto.email,
            isVerified = userDto.isVerified
        )

        // The message is fixed text; only isNewUser is passed through from the server response.
        return AuthResponse(
            success = true,
            message = "Login successful",
            user = user,
            token = AuthToken(
                accessToken = accessToken,
                refreshToken = refreshToken,
                expiresAt = expiresAt
            ),
            isNewUser = response.isNewUser
        )
    }

    override suspend fun deviceLogin(deviceId: String): Result<AuthResponse> {
        return try {
            val response = api.deviceLogin(
                request = DeviceLoginRequest(deviceId = deviceId)
            )

            // Logged before the success check, so failed logins are logged too.
            Logger.debug("Device login: success=${response.success}, isNewUser=${response.isNewUser}")
            val authResponse = handleLoginResponse(response, "Login failed")
            SuccessResult(authResponse)
        } catch (e: Throwable) {
            // Rethrowing keeps structured concurrency working; every other Throwable becomes an
            // ErrorResult carrying its message.
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override fun observeCurrentUser(): Flow<User?> = currentUser

    /**
     * True while an access token is stored. The saved expiry is not checked.
     */
    override val isLoggedIn: Flow<Boolean> = preferences.isLoggedInFlow

    /**
     * first() takes the flow's current value once instead of observing later changes.
     */
    override suspend fun getAuthToken(): String? = preferences.accessTokenFlow.first()

    override suspend fun getUserId(): String? = preferences.getUserId()

    override suspend fun refreshToken(): Result<AuthToken> {
        return try {
            // Without a stored refresh token the method fails before any network call.
            val refreshToken = preferences.getRefreshToken() ?: throw Exception("No refresh token available")

            val response = api.refreshToken(
                request = RefreshTokenRequest(refreshToken = refreshToken)
            )

            if (!response.success) {
                throw Exception(response.message ?: "Failed to refresh token")
            }

            // A successful response with no tokens (at the top level or under data) is treated as a
            // failure, with the same message fallback.
            val tokens = response.resolvedTokens ?: throw Exception(response.message ?: "Failed to refresh token")

            val accessToken = tokens.accessToken
            val newRefreshToken = tokens.refreshToken

            // 1 year (365 days) expiration
            val expiresAt = System.currentTimeMillis() + (365 * 24 * 60 * 60 * 1000L)
            // The returned refresh token replaces the old one, so later refreshes use the newest
            // token.
            preferences.saveTokens(accessToken, newRefreshToken, expiresAt)

            SuccessResult(
                AuthToken(
                    accessToken = accessToken,
                    refreshToken = newRefreshToken,
                    expiresAt = expiresAt
                )
            )
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun updateProfile(displayName: String?, avatar: String?): Result<User> {
        return try {
            // The requested displayName and avatar values are written to the debug log as given.
            Logger.debug("Updating profile: displayName=${displayName}, avatar=${avatar}")
            val response = api.updateProfile(
                request = UpdateProfileRequest(displayName = displayName, avatar = avatar)
            )

            if (!response.success) {
                throw Exception(response.message ?: "Failed to update profile")
            }

            // The stored user is overwritten only after both the success flag and the user object
            // are present.
            val dto = response.user ?: throw Exception("No user data in response")

            // Cache the server-confirmed user data.
            preferences.saveUser(
                dto.id,
                dto.displayName ?: "",
                dto.phone ?: "",
                dto.avatar
            )

            // Refresh tokens after the profile change; a failure here is only logged.
            try {
                // refreshToken catches its own errors and returns a Result, which is not inspected
                // here, so a failed refresh still lets the profile update succeed.
                refreshToken()
            } catch (e: Exception) {
                Logger.warn(e, "Post-profile token refresh failed (name may lag until next refresh)")
            }

            // Built from the server response, not from the request arguments, so the returned User
            // reflects what the server accepted.
            val user = User(
                id = dto.id,
                phone = dto.phone ?: "",
                name = dto.displayName ?: "",
                avatar = dto.avatar,
                email = dto.email,
                isVerified = dto.isVerified
            )
            SuccessResult(user)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun uploadAvatar(bytes: ByteArray): Result<User> {
        return try {
            // NO_WRAP produces one continuous Base64 string with no line breaks inside the request
            // body.
            val base64 = android.util.Base64.encodeToString(
                bytes,
                android.util.Base64.NO_WRAP
            )
            val response = api.uploadAvatar(
                request = AvatarUploadRequest(image = base64)
            )
            val user = handleProfileUpdate(response)
            SuccessResult(user)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun removeAvatar(): Result<User> {
        return try {
            // Removal sends no body; the response is handled exactly like an upload.
            val response = api.removeAvatar()
            val user = handleProfileUpdate(response)
            SuccessResult(user)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }

    override suspend fun deleteAccount(): Result<Unit> {
        return try {
            val response = api.deleteAccount()

            // Local data is cleared only after the server confirms deletion, so a failed request
            // keeps the user logged in.
            if (!response.success) {
                throw Exception(response.message ?: "Failed to delete account")
            }

            // Wipe the local login state but keep the chosen language.
            val preservedLanguage = preferences.languageFlow.first()
            // The language must be read before clearAll, which would otherwise erase it along with
            // tokens and user data.
            preferences.clearAll()
            // Restoring the language is the only write after clearing, so the user is logged out
            // but keeps the chosen language.
            preferences.setLanguage(preservedLanguage)

            SuccessResult(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorResult(e.message, e)
        }
    }
}
