package app.auth2

import com.zalritec.khelwala.core.network.TokenProvider
import kotlinx.coroutines.flow.first

/**
 * Wraps the suspend PreferencesStore API for the synchronous TokenProvider; every call blocks its
 * thread until DataStore answers.
 */
class PreferencesTokenProvider(
    private val preferencesDataStore: PreferencesStore
) : TokenProvider {

    override fun getAccessToken(): String? {
        // Read the live DataStore value.
        return preferencesDataStore.getAccessTokenBlocking()
    }

    override fun getRefreshToken(): String? {
        return kotlinx.coroutines.runBlocking {
            preferencesDataStore.refreshTokenFlow.first()
        }
    }

    override fun getTokenExpiresAt(): Long {
        return kotlinx.coroutines.runBlocking {
            preferencesDataStore.tokenExpiresAtFlow.first()
        }
    }

    override fun saveTokens(accessToken: String, refreshToken: String, expiresAt: Long) {
        kotlinx.coroutines.runBlocking {
            preferencesDataStore.saveTokens(accessToken, refreshToken, expiresAt)
        }
    }

    override fun clearTokens() {
        kotlinx.coroutines.runBlocking {
            preferencesDataStore.clearAuthData()
            // A separate edit after clearAuthData, so observers may briefly see tokens gone while
            // the route is still set.
            preferencesDataStore.clearPendingNavigationRoute()
        }
    }

    override fun isLoggedIn(): Boolean {
        return kotlinx.coroutines.runBlocking {
            preferencesDataStore.isLoggedInFlow.first()
        }
    }
}
