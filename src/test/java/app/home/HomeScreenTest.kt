/*
 * Runs the home screen against a freshly started StandInServer and checks what taps change there
 * as well as on screen. setUp builds the signed-in OkHttp and Retrofit stack with its token
 * refresh, seeds a user and stores that user's tokens and profile in PreferencesStore. Each test
 * seeds more server state first, then calls showHome to build HomeViewModel and compose
 * HomeScreen, and drives the UI with waits that also advance the main looper. Other players act
 * through retrofitOf clients that carry their own tokens. Navigation callbacks are recorded in
 * lobbies, signIns and openedGames, and tearDown cancels the view model's scope before shutting
 * the server down.
 */
package app.home

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import app.auth2.PreferencesStore
import app.auth2.PreferencesTokenProvider
import app.bot.Result
import app.bot.SuccessResult
import app.data.EngagementRepositoryImpl
import app.data.FriendsRepositoryImpl
import app.data.GameRepositoryImpl
import app.testing.screenRule
import app.testing.waitFor
import app.ui.theme.AppTheme
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
import com.zalritec.khelwala.core.network.model.EngagementJson
import com.zalritec.khelwala.domain.repository.ChallengeStatus
import com.zalritec.khelwala.domain.usecase.game.CreateAIGameUseCase
import com.zalritec.khelwala.feature.home.HomeViewModel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import offline.OfflineResultRecorder
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import standin.server.StandInServer

/**
 * HomeScreen with its HomeViewModel built as app/di2's ViewModelFactory builds it (the repositories
 * from NetworkModule's provide*), signed in as Asha against the stand-in server; the other players
 * act through the same repository classes on clients carrying their tokens.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    /**
     * Effects and recomposition run on the main looper; the waits used below advance that looper's
     * clock as they poll.
     */
    @get:Rule
    val rule = screenRule()

    /**
     * Each test instance gets its own server: setUp starts it and tearDown shuts it down.
     */
    private val server = StandInServer()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = PreferencesStore(context)
    /**
     * One Moshi instance serves the main client, the refresh client and every per-user client from
     * retrofitOf.
     */
    private val moshi = NetworkModule.provideMoshi()
    private lateinit var retrofit: Retrofit
    private lateinit var me: StandInServer.SeededUser
    /**
     * Only showHome assigns this, so tearDown checks isInitialized before cancelling its scope.
     */
    private lateinit var viewModel: HomeViewModel
    /**
     * Room ids that onInviteClick receives once an invite is accepted.
     */
    private val lobbies = mutableListOf<String>()
    private var signIns = 0
    /**
     * Game ids that the game grid passes to onGameClick.
     */
    private val openedGames = mutableListOf<String>()

    /**
     * The preference writes run inside runBlocking, so they have finished before any test body
     * starts.
     */
    @Before
    fun setUp() = runBlocking {
        // start returns the server's URL, and it becomes NetworkModule's base URL before any
        // Retrofit below is built.
        NetworkModule.baseUrl = server.start().toString()
        val logging = NetworkModule.provideLoggingInterceptor()
        // The interceptor and the authenticator share one SessionManager and one token provider,
        // both reading PreferencesStore.
        val session = SessionManager()
        val tokens = PreferencesTokenProvider(prefs)
        // Token refresh goes through its own client and Retrofit, which carry only the logging
        // interceptor.
        val refreshApi = NetworkModule.provideRefreshAuthApi(
            NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi),
        )
        val client = NetworkModule.provideOkHttpClient(
            context, logging, AuthInterceptor(tokens, refreshApi, session), TokenRefreshAuthenticator(tokens, refreshApi, session),
        )
        retrofit = NetworkModule.provideRetrofit(client, moshi)
        me = server.seedUser("Asha")
        // Cleared before saving, so tokens or flags left by an earlier test cannot leak in.
        prefs.clearAll()
        // The access token is marked valid for one more hour: 3_600_000 ms is 60 minutes from now.
        prefs.saveTokens(me.accessToken, me.refreshToken, System.currentTimeMillis() + 3_600_000L)
        prefs.saveUser(me.id, "Asha", "", null)
    }

    @After
    fun tearDown() {
        // Stops the view model's coroutines before the server goes away, so no request hits a
        // closed port.
        if (::viewModel.isInitialized) viewModel.viewModelScope.cancel()
        server.shutdown()
        runBlocking { prefs.clearAll() }
    }

    /**
     * The default argument lets a test build the repository on another client, while normally it
     * acts as the signed-in user.
     */
    private fun engagement(r: Retrofit = retrofit) =
        EngagementRepositoryImpl(context, NetworkModule.provideEngagementApi(r), prefs, EngagementJson(moshi))

    /**
     * A bare client for another seeded user: an interceptor adds that user's bearer token to each
     * request, and there is no refresh.
     */
    private fun retrofitOf(user: StandInServer.SeededUser): Retrofit = NetworkModule.provideRetrofit(
        OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${user.accessToken}").build())
        }.build(),
        moshi,
    )

    /**
     * Unwraps a SuccessResult or fails the test with the whole result in the message.
     */
    private fun <T> Result<T>.data(): T = (this as? SuccessResult<T>)?.data ?: error("Expected success, got $this")

    private fun showHome() {
        // Built on the same retrofit as setUp, so every call it makes is sent as the signed-in
        // user.
        viewModel = HomeViewModel(
            context,
            CreateAIGameUseCase(GameRepositoryImpl(NetworkModule.provideGameApi(retrofit))),
            FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofit)),
            prefs,
            engagement(),
        )
        rule.setContent {
            AppTheme {
                HomeScreen(
                    navRouteHandler = { _: Any? -> Unit },
                    onInviteClick = { lobbies += it },
                    onPlayClick = {},
                    onAddFriendClick = {},
                    onDismiss = {},
                    onGameClick = { openedGames += it },
                    showBadge = false,
                    onShareClick = {},
                    helpIconRes = 0,
                    onHelpClick = {},
                    onGuestSignIn = { signIns++ },
                    onFriendsClick = {},
                    onNavigate = {},
                    viewModel = viewModel,
                )
            }
        }
    }

    /**
     * Matches by substring, so a row whose text only contains the given text still counts.
     */
    private fun waitForText(text: String) = rule.waitFor(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Each step is checked on the server as well as on screen, through the other users'
     * repositories.
     */
    @Test
    fun friendRequestAndGameInviteAreShownAndAcceptedOnTheServer() = runBlocking {
        // Bina is a friend who invites Asha into her room; Chand asks to be Asha's friend.
        val bina = server.seedUser("Bina")
        val chand = server.seedUser("Chand")
        val binaFriends = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofitOf(bina)))
        binaFriends.sendFriendRequest(me.id).data()
        val mine = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofit))
        // This runs before the second user's request is sent, so single() sees exactly one pending
        // request.
        mine.acceptFriendRequest(mine.getFriendRequests().data().single().id).data()
        val binaGames = GameRepositoryImpl(NetworkModule.provideGameApi(retrofitOf(bina)))
        // The inviter creates a two-player room and then invites the signed-in user into it by its
        // id.
        val room = binaGames.createRoom(GameMode.TWO_PLAYER).data()
        binaFriends.sendGameInvite(me.id, "ludo", room.id).data()
        val chandFriends = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofitOf(chand)))
        chandFriends.sendFriendRequest(me.id).data()

        // The screen is composed only after all server state exists, so its first loads already
        // see it.
        showHome()
        // Requests and invites load separately: each row shows once its list is in.
        waitForText("Chand")
        waitForText("Bina invited you to play Ludo")

        // The invite row comes first, then the request row.
        rule.onAllNodesWithContentDescription("Accept")[1].performScrollTo().performClick()
        // Once the request row is gone, the only Accept left belongs to the invite.
        rule.waitFor(10_000) { rule.onAllNodesWithText("Chand").fetchSemanticsNodes().isEmpty() }
        // The row goes before the server's answer: the accept is sent after it.
        rule.waitFor(10_000) { runBlocking { chandFriends.getFriends().data() }.isNotEmpty() }
        // The requester's friend list on the server now holds exactly the signed-in user.
        assertEquals(listOf("Asha"), chandFriends.getFriends().data().map { it.user.displayName })

        // With the request row gone, index 0 is the invite's Accept.
        rule.onAllNodesWithContentDescription("Accept")[0].performScrollTo().performClick()
        rule.waitFor(10_000) { lobbies.isNotEmpty() }
        // Accepting the invite hands its room id to onInviteClick, which is the lobby the screen
        // asks to open.
        assertEquals(listOf(room.id), lobbies)
        rule.waitFor(10_000) { rule.onAllNodes(hasText("Bina invited", substring = true)).fetchSemanticsNodes().isEmpty() }
        // The server lists the room's players in join order: the creator first, then the user who
        // accepted.
        assertEquals(listOf("Bina", "Asha"), binaGames.getRoomDetails(room.id).data().players.map { it.name })
    }

    @Test
    fun claimingAChallengeAndTheStarterQuestChangesHome() = runBlocking {
        // Three wins of three games, played offline: the sync on resume brings them to the server.
        for (game in listOf("ludo", "snakes", "chess")) {
            // Each win is timestamped 90 s in the past and queued offline; HomeViewModel's sync is
            // what sends them to the server.
            OfflineResultRecorder.enqueue(context, game, "ai", true, 2, System.currentTimeMillis() - 90_000L)
        }
        showHome()
        // The first game of the day extends the streak: the celebration shows and is acknowledged.
        waitForText("1-day streak!")
        rule.onNodeWithText("Continue").performClick()
        rule.waitFor(10_000) { rule.onAllNodesWithText("1-day streak!").fetchSemanticsNodes().isEmpty() }

        waitForText("Win a game")
        // Both daily challenges are claimable: three games played and at least one won.
        assertEquals(2, rule.onAllNodesWithText("Claim").fetchSemanticsNodes().size)
        // The daily challenges are "Play 3 games", then "Win a game".
        rule.onAllNodesWithText("Claim")[1].performScrollTo().performClick()
        rule.waitFor(10_000) { rule.onAllNodesWithText("Claimed").fetchSemanticsNodes().isNotEmpty() }
        // Claiming one challenge leaves exactly one Claim button, for the other.
        assertEquals(1, rule.onAllNodesWithText("Claim").fetchSemanticsNodes().size)
        // A fresh refresh confirms on the server that only the claimed challenge changed status.
        val fresh = engagement().refresh().data()
        assertEquals(ChallengeStatus.CLAIMED, fresh.challenges.single { it.code == "win_1" }.status)
        assertEquals(ChallengeStatus.CLAIMABLE, fresh.challenges.single { it.code == "play_3" }.status)

        // The weekly tab lists the week's challenge instead.
        rule.onNodeWithText("Weekly").performScrollTo().performClick()
        waitForText("Play 15 games this week")
        assertTrue(rule.onAllNodesWithText("Win a game").fetchSemanticsNodes().isEmpty())

        rule.onNodeWithText("Starter quest", substring = true).assertExists()
        rule.onNodeWithText("Play to earn 150 XP").performScrollTo().performClick()
        rule.waitFor(10_000) { rule.onAllNodesWithText("Starter quest", substring = true).fetchSemanticsNodes().isEmpty() }
        // The starter quest row disappears and the server now marks the quest claimed.
        assertTrue(engagement().refresh().data().starterQuest!!.claimed)
        // An empty offline queue shows that the queued results were synced.
        assertEquals(0, engagement().pendingOfflineResults.value)
    }

    @Test
    fun aGuestGetsTheStreakNudgeAndTheBannerIsPutOffForThreeDays() = runBlocking {
        // Without tokens or a saved user, the screen runs as a guest.
        prefs.clearAll()
        showHome()
        waitForText("Don't lose your streak!")
        // A guest sees no Daily challenges tab.
        assertTrue(rule.onAllNodesWithText("Daily").fetchSemanticsNodes().isEmpty())
        // Notifications are not allowed yet: the banner asks; closing it puts it off.
        rule.onNodeWithText("Get a reminder", substring = true).assertExists()
        rule.onNodeWithContentDescription("Dismiss").performClick()
        rule.waitFor(10_000) { rule.onAllNodesWithText("Get a reminder", substring = true).fetchSemanticsNodes().isEmpty() }
        // Three days is 3 × 24 × 3_600_000 = 259_200_000 ms; the range allows up to a minute of
        // elapsed test time between snoozing and this read.
        val until = prefs.notifBannerSnoozeUntilFlow.first() - System.currentTimeMillis()
        assertTrue(until in (3 * 24 * 3600_000L - 60_000L)..(3 * 24 * 3600_000L))

        // The streak chip opens the guest sheet; its button signs in and closes it.
        rule.onNodeWithContentDescription("Daily streak: 0 days").performClick()
        // Two nodes mean the sheet is open: one is already on the home screen, the other is the
        // sheet's button.
        rule.waitFor(10_000) { rule.onAllNodesWithText("Create profile").fetchSemanticsNodes().size == 2 }
        rule.onAllNodesWithText("Create profile")[1].performClick()
        // The sheet's button calls onGuestSignIn exactly once.
        assertEquals(1, signIns)

        // The game grid opens a game's hub by its id.
        rule.onNodeWithText("Chess").performScrollTo().performClick()
        assertEquals(listOf("chess"), openedGames)
    }
}
