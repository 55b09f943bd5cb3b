/*
 * Builds the network stack by hand from NetworkModule's providers, as the app's SwitchProvider
 * does, and points it at a StandInServer started for each test. The repository and the token
 * provider share one PreferencesStore, so every token the interceptor or the authenticator saves
 * can be read back directly. The server's expireAccessTokens and revokeRefreshTokens force the
 * refresh paths. The last test checks that placeholder hosts and websocket URLs resolve to the
 * same server port.
 */
package app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.auth2.PreferencesStore
import app.auth2.PreferencesTokenProvider
import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.AuthResponse
import com.zalritec.khelwala.core.model.User
import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideAuthApiFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideLoggingInterceptorFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideMoshiFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideOkHttpClientFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRefreshAuthApiFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRefreshOkHttpClientFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRefreshRetrofitFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRetrofitFactory
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideSettingsApiFactory
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

/** AuthRepositoryImpl and the token handling, wired as app/di2/SwitchProvider wires them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryStandInTest {
    private val server = StandInServer()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Backed by the application context; setUp clears it so each test starts signed out.
     */
    private val store = PreferencesStore(context)
    private val tokens = PreferencesTokenProvider(store)
    /**
     * Its sessionExpired flow is watched in the refused-refresh test.
     */
    private val sessionManager = SessionManager()
    private lateinit var repository: AuthRepositoryImpl
    private lateinit var client: OkHttpClient
    private lateinit var retrofit: retrofit2.Retrofit

    @Before
    fun setUp() = runBlocking {
        // Assigned before any provider runs, so the clients built below and NetworkModule.hostUrl
        // point at this server's port.
        NetworkModule.baseUrl = server.start().toString()
        store.clearAll()
        // SwitchProvider cases 5, 11, 10, 9, 8, 6, 13, 4, 3, 15, 18.
        val logging = NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor()
        val moshi = NetworkModule_ProvideMoshiFactory.provideMoshi()
        // The refresh API gets its own client that has only logging, so refresh calls pass through
        // neither AuthInterceptor nor the authenticator.
        val refreshApi = NetworkModule_ProvideRefreshAuthApiFactory.provideRefreshAuthApi(
            NetworkModule_ProvideRefreshRetrofitFactory.provideRefreshRetrofit(
                NetworkModule_ProvideRefreshOkHttpClientFactory.provideRefreshOkHttpClient(logging), moshi))
        // The main client refreshes in two places: ahead of a request in AuthInterceptor, and
        // after a 401 in TokenRefreshAuthenticator.
        client = NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(context, logging,
            AuthInterceptor(tokens, refreshApi, sessionManager), TokenRefreshAuthenticator(tokens, refreshApi, sessionManager))
        retrofit = NetworkModule_ProvideRetrofitFactory.provideRetrofit(client, moshi)
        val authApi = NetworkModule_ProvideAuthApiFactory.provideAuthApi(retrofit)
        repository = AuthRepositoryImpl(authApi, store)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Reusing the same deviceId signs in to the same account.
     */
    private suspend fun login(deviceId: String = "device-1"): AuthResponse =
        (repository.deviceLogin(deviceId) as SuccessResult).data

    @Test
    fun deviceLoginStoresTheTokensAndTheUser() = runBlocking {
        val response = login()
        assertTrue(response.isNewUser)
        assertEquals(response.token!!.accessToken, store.accessTokenFlow.first())
        assertEquals(response.token!!.refreshToken, tokens.refreshToken)
        // 300L·24·3600·1000 = 25,920,000,000 ms, so the expiry must be more than 300 days away.
        assertTrue(tokens.tokenExpiresAt > System.currentTimeMillis() + 300L * 24 * 3600 * 1000)
        assertEquals(response.user!!.id, repository.getUserId())
        assertEquals(response.user!!.id, repository.observeCurrentUser().first()!!.id)
        assertTrue(repository.isLoggedIn.first())
        // The same device signs in to the same account.
        assertEquals(false, login().isNewUser)
    }

    @Test
    fun aRejectedAccessTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val first = login().token!!
        // The server now rejects the stored access token, so removeAvatar first gets a 401; the
        // authenticator refreshes and retries it.
        server.expireAccessTokens()

        assertTrue(repository.removeAvatar() is SuccessResult)
        // The authenticator stored the new pair (with its one-year expiry) and the old refresh token is spent.
        assertNotEquals(first.accessToken, tokens.accessToken)
        assertNotEquals(first.refreshToken, tokens.refreshToken)
        assertTrue(tokens.tokenExpiresAt > System.currentTimeMillis() + 300L * 24 * 3600 * 1000)
        // The new refresh token works, so the stored pair is the current one.
        assertTrue(repository.refreshToken() is SuccessResult)
    }

    @Test
    fun aRefusedRefreshEndsTheSessionOnlyWhenTheInterceptorRefreshesAhead() = runBlocking {
        val first = login().token!!
        // UNDISPATCHED subscribes to sessionExpired before the calls below can emit.
        // Dispatchers.Default lets the 5,000 ms timeout run off runBlocking's thread.
        val expired = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            withTimeoutOrNull(5_000) { sessionManager.sessionExpired.first() }
        }
        server.expireAccessTokens()
        server.revokeRefreshTokens()

        // After a 401 the authenticator (free play) keeps the user signed in even though the refresh fails.
        assertTrue(repository.removeAvatar() is ErrorResult)
        // The tokens are unchanged: the failed refresh did not clear the session.
        assertEquals(first.accessToken, tokens.accessToken)

        // Within 5 minutes of expiry the interceptor refreshes first; a refusal clears the session and says so.
        tokens.saveTokens(first.accessToken, first.refreshToken, System.currentTimeMillis() + 60_000)
        // 60,000 ms to expiry is within the 300,000 ms window, so the interceptor refreshes before
        // sending. The refresh is refused, the session is cleared and sessionExpired emits.
        assertTrue(repository.removeAvatar() is ErrorResult)
        assertNotNull(expired.await())
        assertNull(tokens.accessToken)
        assertNull(repository.getUserId())
        assertTrue(!repository.isLoggedIn.first())
    }

    @Test
    fun profileCallsSendWhatTheAppMeansAndReturnWhatTheServerHolds() = runBlocking {
        val me = login().user!!
        // Set here so the test can show later that deleteAccount keeps this setting.
        store.setLanguage("hi")

        val renamed = (repository.updateProfile("Asha_2", null) as SuccessResult<User>).data
        assertEquals("Asha_2", renamed.name)
        assertEquals("Asha_2", store.userNameFlow.first())
        // The server refuses a one-character name.
        assertTrue(repository.updateProfile("a", null) is ErrorResult)

        // The test uploads these bytes and then reads them back, byte for byte, from the returned
        // URL.
        val jpeg = byteArrayOf(-1, -40, -1, 1, 2, 3)
        val withAvatar = (repository.uploadAvatar(jpeg) as SuccessResult<User>).data
        val url = withAvatar.avatar!!
        assertEquals(url, store.userAvatarFlow.first())
        // A plain client with no auth, so the URL must work without a token.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertArrayEquals(jpeg, it.body!!.bytes())
        }
        assertNull((repository.removeAvatar() as SuccessResult<User>).data.avatar)
        assertNull(store.userAvatarFlow.first())

        // Deletion clears the tokens but keeps the language setting.
        assertTrue(repository.deleteAccount() is SuccessResult)
        assertNull(repository.getAuthToken())
        assertEquals("hi", store.languageFlow.first())
        // The server no longer knows the account: the device signs up anew.
        val again = login()
        assertTrue(again.isNewUser)
        assertNotEquals(me.id, again.user!!.id)
    }

    @Test
    fun placeholderHostsAndTheSettingsApiReachTheOneBaseUrl() = runBlocking {
        val settings = NetworkModule_ProvideSettingsApiFactory.provideSettingsApi(retrofit).getAppConfig()
        assertEquals(17, settings.data.latestVersionCode)
        // HistoryApi's kind of absolute URL on a placeholder host goes to the same server.
        client.newCall(Request.Builder().url("https://ws.game-host.example/api/settings/app-config").build()).execute().use {
            assertEquals(200, it.code)
        }
        val port = server.url.port
        assertEquals("ws://127.0.0.1:$port/ws?token=t", NetworkModule.hostUrl("wss://ws.backend.example/ws?token=t"))
        assertEquals("ws://127.0.0.1:$port", NetworkModule.webSocketUrl)
    }
}
