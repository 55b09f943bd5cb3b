/*
 * Drives the whole app end to end under Robolectric: each test launches MainActivity through
 * ActivityScenario, works the Compose UI through the compose rule, and checks both the screens and
 * what the test server and the graph's stored preferences hold. One server is started for the
 * whole class and its address goes into NetworkModule.baseUrl; each test then starts a fresh graph
 * against it in setUp and stops it in tearDown after closing the activity. Tests that need a
 * signed-out or guest start clear the preferences before launching, since a plain launch lands on
 * a signed-in home.
 */
package com.zalritec.khelwala

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.bot.SuccessResult
import app.testing.StandInGraph
import app.testing.waitFor
import app.testing.waitForText
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.core.network.di.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

/**
 * The app as it starts: MainActivity on KhelWalaApp, whose component builds every object, against
 * the stand-in server (started before the application, so the component's clients are on its host).
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Effects run on the main looper, as in the app.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(Dispatchers.Main)

    /**
     * A getter, so each use fetches the current test's application context rather than one
     * captured when the instance was made.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Rebuilt in every setUp; lateinit because building it needs the context and the class-wide
     * server.
     */
    private lateinit var graph: StandInGraph
    /**
     * Null until a test calls launch, so tearDown closes a scenario only if one was started.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Formats a string resource with its arguments, so lookups and assertions use exactly the text
     * the UI renders.
     */
    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)

    @Before
    fun setUp() {
        // Binds a new graph to the shared server for this test; start returns the graph itself,
        // which is what gets stored.
        graph = StandInGraph(context, server).start()
        // A fresh ANDROID_ID from the nanosecond clock on every run, so a sign-in by device meets
        // a device it has not seen and makes a new account instead of finding one from an earlier
        // test.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-" + System.nanoTime())
    }

    @After
    fun tearDown() {
        // The activity is closed before the graph stops, so its teardown still runs while the
        // graph's objects are up.
        scenario?.close()
        graph.stop()
    }

    /**
     * Defaults to a plain launch intent; the deep-link test passes its own ACTION_VIEW intent
     * instead.
     */
    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /**
     * Clearing every stored preference drops the access token, so the next launch starts signed
     * out and shows the start choices.
     */
    private fun signOut() = runBlocking { graph.prefs.clearAll() }

    @Test
    fun aFirstStartSignsInByDeviceShowsOnboardingThenHome() {
        signOut()
        launch()
        // waitForText polls until the text is shown, so each click below happens only after its
        // screen has been composed.
        rule.waitForText(text(R.string.start_choice_create_profile))
        rule.onNodeWithText(text(R.string.start_choice_create_profile)).performClick()
        // Device login makes a new account, which goes to onboarding.
        rule.waitForText(text(R.string.onboarding_username_label))
        rule.onNodeWithText(text(R.string.onboarding_username_label)).performTextInput("Ravi_7")
        // Scrolled into view first, as the start button can lie below the visible part of the
        // onboarding form.
        rule.onNodeWithText(text(R.string.onboarding_start)).performScrollTo().performClick()
        rule.waitForText(text(R.string.nav_play))
        // The stand-in holds the new account under the chosen name.
        assertTrue(runBlocking { graph.prefs.accessTokenFlow.first() } != null)
        // Searching by the chosen name through a friends client for the graph's own user checks
        // the server side, not just the screen; the cast fails the test if the search returned an
        // error result.
        val found = runBlocking { graph.friendsOf(graph.me).searchUsers("Ravi_7") } as SuccessResult
        assertEquals(listOf("Ravi_7"), (found.data as List<com.zalritec.khelwala.domain.repository.UserSearchResult>).map { it.user.displayName })
    }

    @Test
    fun theBottomBarReachesFriendsAndAccountAndBackOnHomeAsksBeforeLeaving() {
        // No sign-out here, so the launch goes straight to a signed-in home.
        launch()
        rule.waitForText(text(R.string.home_hero_greeting))
        rule.onNodeWithText(text(R.string.nav_friends)).performClick()
        rule.waitForText(text(R.string.friends_search_hint))
        rule.onNodeWithText(text(R.string.nav_account)).performClick()
        rule.waitForText(text(R.string.settings_blocked_users))
        rule.onNodeWithText(text(R.string.nav_play)).performClick()
        rule.waitForText(text(R.string.home_hero_greeting))
        // Back on home asks before leaving; leaving finishes the activity.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText(text(R.string.exit_app_title))
        rule.onNodeWithText(text(R.string.exit_button_exit)).performClick()
        // finishing reads isFinishing on the activity's thread, and waitFor polls it until the
        // exit button has ended the activity.
        rule.waitFor { finishing() }
    }

    @Test
    fun aGuestIsSentFromFriendsToHome() {
        runBlocking {
            graph.prefs.clearAll()
            // Preferences are cleared first so the guest session is the only session stored when
            // the app starts.
            graph.prefs.ensureGuestSession("Guest")
        }
        launch()
        rule.waitForText(text(R.string.home_hero_greeting))
        rule.onNodeWithText(text(R.string.nav_friends)).performClick()
        // The same tap takes a signed-in user to friends (the test above); a guest stays on home.
        var rounds = 0
        // When nothing happens there is no text to wait for, so the test lets twenty polling
        // rounds pass to give any navigation its chance before checking that home is still up.
        rule.waitFor { ++rounds >= 20 }
        assertTrue(shown(text(R.string.home_hero_greeting)) && !shown(text(R.string.friends_search_hint)))
    }

    @Test
    fun aJoinLinkOpensTheRoomLobbyWithItsCode() {
        // A four-player room, so the lobby waits for more players (a full room starts its game).
        val bina = server.seedUser("Bina")
        // The seeded user makes the room through the graph's games client for that user; the
        // room's code is what the join link carries.
        val room = (runBlocking { graph.gamesOf(bina).createRoom(GameMode.FOUR_PLAYER) } as SuccessResult).data
        // An ACTION_VIEW intent with the join URI, aimed at MainActivity, as a tapped link would
        // deliver it.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("khelwala://join/${room.roomCode}"), context, MainActivity::class.java))
        // The lobby is checked by its room code first, then by each player name in turn.
        rule.waitForText(room.roomCode!!)
        rule.waitForText("Bina")
        rule.waitForText("Asha")
    }

    @Test
    fun tappingAGameOnHomeOpensItsHub() {
        launch()
        rule.waitForText(text(R.string.home_hero_greeting))
        // Index 0 because the game's name can appear more than once on home; the first match is
        // scrolled into view before the tap.
        rule.onAllNodesWithText(text(R.string.game_chess))[0].performScrollTo().performClick()
        rule.waitForText(text(R.string.mode_play_computer))
        // The hub replaces home rather than drawing over it, so the greeting must no longer be
        // present.
        assertTrue(!shown(text(R.string.home_hero_greeting)))
    }

    @Test
    fun playingSnakesOrCarromAgainstTheComputerFromTheHubStartsItsGameActivity() {
        launch()
        // Each pair is a game's name resource and the class name of the activity its vs-computer
        // mode must start.
        for ((game, activity) in listOf(
            R.string.game_snakes to "com.zalritec.khelwala.core.game.snakes.SnakesActivity",
            R.string.game_ralsatra to "com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity",
        )) {
            rule.waitForText(text(R.string.home_hero_greeting))
            rule.onAllNodesWithText(text(game))[0].performScrollTo().performClick()
            rule.waitForText(text(R.string.mode_play_computer))
            rule.onAllNodesWithText(text(R.string.mode_play_computer))[0].performClick()
            // The route's screen builds the game activity's intent and starts it.
            var started: Intent? = null
            // nextStartedActivity pops the next intent the application's shadow recorded, so a
            // non-null value means an activity was started; polling covers the route starting it
            // after a delay.
            rule.waitFor { started = org.robolectric.Shadows.shadowOf(context as android.app.Application).nextStartedActivity; started != null }
            assertEquals(activity, started!!.component!!.className)
            // Two back presses return the UI to home, where the next round waits for the greeting
            // again.
            scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
    }

    @Test
    fun playingLudoAgainstTheComputerFromTheHubStartsTheGameActivity() {
        launch()
        rule.waitForText(text(R.string.home_hero_greeting))
        // The catalog's tile (its badge says Live), not the starter quest's step that names Ludo too.
        rule.onAllNodes(hasText(text(R.string.game_ludo)) and hasText(text(R.string.badge_live)))[0].performScrollTo().performClick()
        rule.waitForText(text(R.string.mode_play_computer))
        rule.onAllNodesWithText(text(R.string.mode_play_computer))[0].performClick()
        // Home's view model makes the room; the route's collector of its effects starts the game.
        var started: Intent? = null
        rule.waitFor { started = org.robolectric.Shadows.shadowOf(context as android.app.Application).nextStartedActivity; started != null }
        assertEquals("com.zalritec.khelwala.core.game.GameActivity", started!!.component!!.className)
    }

    @Test
    fun playOnlineOnLudoSearchesItsFourPlayerQuickMatchWhoseComputerOfferStartsAFourSeatGame() {
        launch()
        rule.waitForText(text(R.string.home_hero_greeting))
        rule.onAllNodes(hasText(text(R.string.game_ludo)) and hasText(text(R.string.badge_live)))[0].performScrollTo().performClick()
        // The online mode opens a sheet whose four-player button starts the quick-match search.
        rule.onAllNodesWithText(text(R.string.mode_online))[0].performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.action_four_player_cta)).performClick()
        // The search title is shown in upper case, so the expected text is upper-cased to match.
        rule.waitForText(text(R.string.match_search_title_four).uppercase())
        // One entry in the server's queue shows the app's search request has arrived and nobody
        // else is waiting.
        rule.waitFor { server.queued.size == 1 }
        // No one else is searching: after the widened search, the offer to play the computer instead.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(36_000, java.util.concurrent.TimeUnit.MILLISECONDS)
        rule.waitForText(text(R.string.match_play_cpu))
        rule.onNodeWithText(text(R.string.match_play_cpu)).performClick()
        var started: Intent? = null
        rule.waitFor { started = org.robolectric.Shadows.shadowOf(context as android.app.Application).nextStartedActivity; started != null }
        // Comparing pairs checks the activity class and the player_count extra, which reads as 0
        // if missing, in one assertion.
        assertEquals("com.zalritec.khelwala.core.game.GameActivity" to 4, started!!.component!!.className to started!!.getIntExtra("player_count", 0))
    }

    @Test
    fun aTicTacToeQuickMatchOpensItsBoardAndLeavingItReturnsToTheHubWithNoSearchBehind() {
        // The seeded user joins the two-player tic-tac-toe queue before the app launches, so the
        // app's quick match has someone to pair with.
        val bina = server.seedUser("Bina")
        runBlocking { graph.gamesOf(bina).joinQueue(GameMode.TWO_PLAYER, GameType.TICTACTOE.id) }
        launch()
        rule.waitForText(text(R.string.home_hero_greeting))
        rule.onAllNodesWithText(text(R.string.game_tictactoe))[0].performScrollTo().performClick()
        rule.onAllNodesWithText(text(R.string.mode_online))[0].performScrollTo().performClick()
        // The sheet's one button; Bina is waiting, so the search finds her and opens the room's board.
        rule.waitFor { rule.onAllNodesWithText(text(R.string.mode_online)).fetchSemanticsNodes().size > 1 }
        // Index 1 is the sheet's button; index 0 is the hub's mode entry carrying the same text.
        rule.onAllNodesWithText(text(R.string.mode_online))[1].performClick()
        // The board is found by its content description, as it has no text node to match.
        rule.waitFor { rule.onAllNodes(hasContentDescription(text(R.string.ttt_title))).fetchSemanticsNodes().isNotEmpty() }
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back during a running game asks for a forfeit, and confirming it leaves the game.
        rule.waitForText(text(R.string.forfeit_confirm))
        rule.onNodeWithText(text(R.string.forfeit_confirm)).performClick()
        // Leaving the game returns to the hub: the search is no longer under it.
        rule.waitForText(text(R.string.mode_play_computer))
        // The match-found title, upper-cased as shown, must be gone, meaning no search screen was
        // left above the hub.
        assertTrue(!shown(text(R.string.match_found_title).uppercase()))
    }

    @Test
    fun theAppsStartMakesTheNotificationChannels() {
        val manager = context.getSystemService(android.app.NotificationManager::class.java)
        // The channels exist from application start, so no activity is launched; comparing sets
        // ignores their order.
        assertEquals(setOf("friends", "game_invites", "news"), manager!!.notificationChannels.map { it.id }.toSet())
    }

    /**
     * Counts matching semantics nodes instead of asserting, so it can serve inside boolean checks
     * without failing on its own.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * onActivity runs the block on the main thread, so the flag is copied out through a captured
     * local.
     */
    private fun finishing(): Boolean {
        var finishing = false
        scenario!!.onActivity { finishing = it.isFinishing }
        return finishing
    }

    companion object {
        /**
         * Shared by every test in the class; lateinit because it is made in startServer.
         */
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer()
            // start returns the server's URL, and its string form becomes the base URL the network
            // module hands to every client it builds.
            NetworkModule.baseUrl = server.start().toString()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // Runs once, after the last test's tearDown has stopped its graph.
            server.shutdown()
        }
    }
}
