/*
 * Checks the onboarding screen's username step against a StandInServer. setUp starts the server,
 * builds the signed-in Retrofit stack, seeds a user named "player_1", saves that user's tokens and
 * profile, and composes OnboardingScreen with a fresh OnboardingViewModel. Each test types a name,
 * submits or skips, and then checks three things: the error text shown, the onComplete count in
 * completed, and the display name the server holds, read back through serverName. The onboarding
 * flag in PreferencesStore shows whether the step was recorded as done.
 */
package app.onboarding

import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.auth2.PreferencesStore
import app.auth2.PreferencesTokenProvider
import app.bot.Result
import app.bot.SuccessResult
import app.data.AuthRepositoryImpl
import app.data.FriendsRepositoryImpl
import app.testing.screenRule
import app.testing.waitFor
import app.ui.theme.AppTheme
import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import standin.server.StandInServer

/**
 * OnboardingScreen with its OnboardingViewModel built as app/di2's ViewModelFactory builds it
 * (AuthRepositoryImpl on NetworkModule's provide*, PreferencesStore), signed in against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {

    @get:Rule
    val rule = screenRule()

    private val server = StandInServer()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = PreferencesStore(context)
    private lateinit var retrofit: Retrofit
    private lateinit var me: StandInServer.SeededUser
    /**
     * Counts onComplete calls; the tests wait for it to become exactly 1.
     */
    private var completed = 0

    @Before
    fun setUp() = runBlocking {
        NetworkModule.baseUrl = server.start().toString()
        val moshi = NetworkModule.provideMoshi()
        val logging = NetworkModule.provideLoggingInterceptor()
        val session = SessionManager()
        val tokens = PreferencesTokenProvider(prefs)
        val refreshApi = NetworkModule.provideRefreshAuthApi(
            NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi),
        )
        // The interceptor and the authenticator share one SessionManager and token provider, and
        // refresh runs on its own client.
        val client = NetworkModule.provideOkHttpClient(
            context, logging, AuthInterceptor(tokens, refreshApi, session), TokenRefreshAuthenticator(tokens, refreshApi, session),
        )
        retrofit = NetworkModule.provideRetrofit(client, moshi)
        // The seeded name is the baseline: when nothing is saved, serverName still returns it.
        me = server.seedUser("player_1")
        prefs.clearAll()
        // The access token expires one hour from now: 3_600_000 ms.
        prefs.saveTokens(me.accessToken, me.refreshToken, System.currentTimeMillis() + 3_600_000L)
        prefs.saveUser(me.id, "player_1", "", null)
        val viewModel = OnboardingViewModel(context, AuthRepositoryImpl(NetworkModule.provideAuthApi(retrofit), prefs), prefs)
        // The screen is composed in setUp, so every test starts on a fresh, empty form.
        rule.setContent {
            AppTheme { OnboardingScreen(onComplete = { completed++ }, viewModel = viewModel) }
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
        runBlocking { prefs.clearAll() }
    }

    private fun <T> Result<T>.data(): T = (this as? SuccessResult<T>)?.data ?: error("Expected success, got $this")

    /**
     * Reads the display name back from the server through the friends API's profile call, not from
     * local preferences.
     */
    private fun serverName() = runBlocking {
        FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofit)).getUserProfile(me.id).data().displayName
    }

    @Test
    fun aOneLetterNameIsRefusedAndAGoodOneIsSavedBeforeGoingOn() = runBlocking {
        rule.onNodeWithText("Username").performTextInput("A")
        rule.onNodeWithText("Start playing").performScrollTo().performClick()
        // A one-letter name fails validation locally: the server name stays the same and
        // onboarding is not marked complete.
        rule.onNodeWithText("At least 2 characters.").assertExists()
        assertEquals("player_1", serverName())
        assertFalse(prefs.onboardingCompleteFlow.first())

        // The field now shows "A", so it is found by that text and replaced.
        rule.onNodeWithText("A").performTextReplacement("Ravi_7")
        // Editing the field clears the earlier error.
        assertTrue(rule.onAllNodesWithText("At least 2 characters.").fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Start playing").performScrollTo().performClick()
        rule.waitFor(10_000) { completed == 1 }
        // The name is saved on the server before onComplete, and the completion flag is then set.
        assertEquals("Ravi_7", serverName())
        assertTrue(prefs.onboardingCompleteFlow.first())
    }

    @Test
    fun skipGoesOnWithoutSavingAProfile() = runBlocking {
        // The space makes the name invalid for a different reason than its length.
        rule.onNodeWithText("Username").performTextInput("a b")
        rule.onNodeWithText("Start playing").performScrollTo().performClick()
        rule.onNodeWithText("Use only letters, numbers and underscores.").assertExists()
        rule.onNodeWithText("Skip").performScrollTo().performClick()
        rule.waitFor(10_000) { completed == 1 }
        assertTrue(prefs.onboardingCompleteFlow.first())
        // Skipping sets the completion flag without sending a profile, so the seeded name remains.
        assertEquals("player_1", serverName())
    }
}
