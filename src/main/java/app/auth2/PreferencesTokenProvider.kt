/*
 * Adapts PreferencesStore to the synchronous TokenProvider interface by blocking the calling
 * thread in runBlocking for every read and write. Each getter takes the first value of its flow,
 * so it returns what is stored at that moment rather than a cached copy.
 */
package app.auth2

import com.zalritec.khelwala.core.network.TokenProvider
import kotlinx.coroutines.flow.first

class PreferencesTokenProvider(
    private val preferencesDataStore: PreferencesStore
) : TokenProvider {

    override val accessToken: String?
        // Read the live DataStore value.
        get() = preferencesDataStore.getAccessTokenBlocking()

    override val refreshToken: String?
        get() = kotlinx.coroutines.runBlocking {
            preferencesDataStore.refreshTokenFlow.first()
        }

    /**
     * Yields 0L when no expiry is stored.
     */
    override val tokenExpiresAt: Long
        get() = kotlinx.coroutines.runBlocking {
            preferencesDataStore.tokenExpiresAtFlow.first()
        }

    override fun saveTokens(accessToken: String, refreshToken: String, expiresAt: Long) {
        kotlinx.coroutines.runBlocking {
            preferencesDataStore.saveTokens(accessToken, refreshToken, expiresAt)
        }
    }

    override fun clearTokens() {
        kotlinx.coroutines.runBlocking {
            // Removes the tokens and user data but keeps the guest id and name.
            preferencesDataStore.clearAuthData()
            preferencesDataStore.clearPendingNavigationRoute()
        }
    }

    override val isLoggedIn: Boolean
        get() = kotlinx.coroutines.runBlocking {
            preferencesDataStore.isLoggedInFlow.first()
        }
}
