package app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.auth2.PreferencesStore
import app.auth2.PreferencesTokenProvider
import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.LeaderboardPeriod
import com.zalritec.khelwala.core.model.RoomStatus
import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
import com.zalritec.khelwala.core.network.model.EngagementJson
import com.zalritec.khelwala.domain.repository.AlreadyReportedException
import com.zalritec.khelwala.domain.repository.FriendActionOutcome
import android.net.ConnectivityManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows
import offline.OfflineResultQueue
import offline.OfflineResultRecorder
import offline.SharedPrefsStore
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import standin.server.StandInServer

/**
 * The repositories built as app/di2/SwitchProvider builds them (NetworkModule's provide* and the
 * implementations' constructors), signed in as one user, against the stand-in server; a second
 * user ("Bina") acts through the same repository classes on a client carrying her token.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoriesStandInTest {
    /**
     * A new server per test, because JUnit makes a new test object for each test; it is started in
     * setUp and shut down in tearDown.
     */
    private val server = StandInServer()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Holds the signed-in user's tokens and profile, and the engagement cache; the token provider
     * and the engagement repositories read from this same store.
     */
    private val prefs = PreferencesStore(context)
    private val moshi = NetworkModule.provideMoshi()
    private lateinit var retrofit: Retrofit
    private lateinit var me: StandInServer.SeededUser
    private lateinit var bina: StandInServer.SeededUser
    private lateinit var binaRetrofit: Retrofit

    @Before
    fun setUp() = runBlocking {
        // Runs before anything else can touch the offline queue, so no queue built on an earlier
        // test's preferences carries over into this one.
        forgetRecorderQueue()
        // The server's URL is put into NetworkModule before any provider below is called.
        NetworkModule.baseUrl = server.start().toString()
        val logging = NetworkModule.provideLoggingInterceptor()
        val session = SessionManager()
        val tokens = PreferencesTokenProvider(prefs)
        // The refresh API has its own client and Retrofit, separate from the main client; the
        // interceptor and the authenticator share it.
        val refreshApi = NetworkModule.provideRefreshAuthApi(
            NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi),
        )
        val client = NetworkModule.provideOkHttpClient(
            context, logging, AuthInterceptor(tokens, refreshApi, session), TokenRefreshAuthenticator(tokens, refreshApi, session),
        )
        retrofit = NetworkModule.provideRetrofit(client, moshi)
        me = server.seedUser("Asha")
        bina = server.seedUser("Bina")
        // Clears anything left in the store before this test's user is written.
        prefs.clearAll()
        // The access token expires one hour (3,600,000 ms) after setUp, so it stays valid for the
        // whole test.
        prefs.saveTokens(me.accessToken, me.refreshToken, System.currentTimeMillis() + 3_600_000L)
        prefs.saveUser(me.id, "Asha", "", null)
        // Bina's client has no interceptor or authenticator that refreshes tokens; it only sends
        // her access token, which is enough for one test.
        val binaClient = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${bina.accessToken}").build())
        }.build()
        binaRetrofit = NetworkModule.provideRetrofit(binaClient, moshi)
    }

    @After
    fun tearDown() {
        server.shutdown()
        // prefs.clearAll is a suspending call, so tearDown wraps it in runBlocking.
        runBlocking { prefs.clearAll() }
    }

    /**
     * Each of these factories makes a new repository over a new API instance; the only difference
     * between a user's pair is the Retrofit, and so the token.
     */
    private fun friends() = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofit))
    private fun binaFriends() = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(binaRetrofit))
    private fun games() = GameRepositoryImpl(NetworkModule.provideGameApi(retrofit))
    private fun binaGames() = GameRepositoryImpl(NetworkModule.provideGameApi(binaRetrofit))
    private fun engagement() =
        EngagementRepositoryImpl(context, NetworkModule.provideEngagementApi(retrofit), prefs, EngagementJson(moshi))

    /**
     * Each test has a new application, while the recorder keeps the first queue it built (on an
     * earlier test's preferences, once the app's start sync has touched it): start from none.
     */
    private fun forgetRecorderQueue() =
        OfflineResultRecorder::class.java.getDeclaredField("cachedQueue").apply { isAccessible = true }.set(null, null)

    /**
     * A success whose data is null also fails here. Tests that expect a null payload cast to
     * SuccessResult instead of calling this.
     */
    private fun <T> Result<T>.data(): T = (this as? SuccessResult<T>)?.data ?: error("Expected success, got $this")

    /** Bina asks, Asha accepts: the two are friends. */
    private suspend fun befriend() {
        // Bina sends, so the request appears in Asha's list. single() fails unless it is the only
        // pending request.
        binaFriends().sendFriendRequest(me.id).data()
        val repo = friends()
        repo.acceptFriendRequest(repo.getFriendRequests().data().single().id).data()
    }

    @Test
    fun friendsRequestsBlocksAndReports() = runBlocking {
        val repo = friends()
        assertEquals(FriendActionOutcome.DONE, repo.sendFriendRequest(bina.id).data())
        // Sending the same request again is not an error; the repository reports ALREADY_DONE.
        assertEquals(FriendActionOutcome.ALREADY_DONE, repo.sendFriendRequest(bina.id).data())
        val request = binaFriends().getFriendRequests().data().single()
        assertEquals("Asha", request.fromUser.displayName)
        assertEquals(FriendActionOutcome.DONE, binaFriends().acceptFriendRequest(request.id).data())

        assertEquals(listOf("Bina"), repo.getFriends().data().map { it.user.displayName })
        assertEquals(listOf(bina.id), repo.searchUsers("bin").data().map { it.user.id })
        // After the block, Bina is missing from Asha's friends list and present in her blocked
        // list. Unblocking empties the blocked list but does not bring the friendship back.
        repo.blockUser(bina.id).data()
        assertTrue(repo.getFriends().data().isEmpty())
        assertEquals(listOf("Bina"), repo.getBlockedUsers().data().map { it.displayName })
        repo.unblockUser(bina.id).data()
        assertTrue(repo.getBlockedUsers().data().isEmpty())

        // The first report succeeds even with padded text. A second report of the same user with
        // the same reason comes back as an ErrorResult wrapping AlreadyReportedException.
        repo.reportUser(bina.id, "spam", "  rude  ", null).data()
        val again = repo.reportUser(bina.id, "spam")
        assertTrue((again as ErrorResult).exception is AlreadyReportedException)
    }

    @Test
    fun gameInvitesRoomsAndQuickMatch() = runBlocking {
        befriend()
        val room = games().createRoom(GameMode.TWO_PLAYER).data()
        // The created room has a six-character code and waits for players. Bina joins below with
        // the lowercased code, which checks that the code is matched without regard to case.
        assertEquals(6, room.roomCode!!.length)
        assertEquals(RoomStatus.WAITING, room.status)
        val invite = friends().sendGameInvite(bina.id, "ludo", room.id).data()
        assertEquals(room.id, binaFriends().getGameInvites().data().single { it.id == invite.id }.roomId)

        val joined = binaGames().joinRoomByCode(room.roomCode!!.lowercase()).data()
        assertEquals(room.id, joined.id)
        val details = games().getRoomDetails(room.id).data()
        // In the room details, the creator is listed first. Once the second player joins the
        // two-player room, its status is IN_PROGRESS.
        assertEquals(listOf("Asha", "Bina"), details.players.map { it.name })
        assertEquals(RoomStatus.IN_PROGRESS, details.status)

        games().joinQueue(GameMode.TWO_PLAYER, "snakes").data()
        // With only Asha in the snakes queue, the poll reports no match. After Bina joins, the
        // same poll matches both users and reports the game type.
        assertTrue(!games().pollMatchStatus(GameMode.TWO_PLAYER, "snakes").data().matched)
        binaGames().joinQueue(GameMode.TWO_PLAYER, "snakes").data()
        val poll = games().pollMatchStatus(GameMode.TWO_PLAYER, "snakes").data()
        assertTrue(poll.matched)
        assertEquals("snakes", poll.gameType)
        assertEquals(setOf(me.id, bina.id), poll.players!!.map { it.userId }.toSet())

        // A roll with no body still goes out; the stand-in serves no REST roll and answers 404.
        val roll = runCatching { NetworkModule.provideGameApi(retrofit).rollDice(room.id) }.exceptionOrNull()
        // Retrofit reports the 404 as an HttpException thrown from the suspend call, not as a
        // return value.
        assertEquals(404, (roll as retrofit2.HttpException).code())
    }

    @Test
    fun historyAndLeaderboardShowAFinishedRoom() = runBlocking {
        val room = games().createRoom(GameMode.TWO_PLAYER).data()
        binaGames().joinRoomByCode(room.roomCode!!).data()
        // The server ends the room with this ordered list. The assertions below read Asha as the
        // winner and the game as a win against Bina.
        server.finishRoom(room.id, listOf(me.id, bina.id))

        // HistoryApi's absolute placeholder host is moved onto the base URL by the client.
        val history = HistoryRepositoryImpl(NetworkModule.provideHistoryApi(retrofit))
        // refresh = true asks the repository for a fresh page rather than a cached one; the page
        // total is 1 for the single finished room.
        val page = history.getGameHistory(refresh = true).data()
        assertEquals(1, page.total)
        val game = page.games.single()
        assertEquals("win" to "Bina", game.result to game.opponentName)
        assertEquals("Asha", history.getMatchDetails(room.id).data().winnerName)
        assertEquals(1, history.getUserStats().data().gamesWon)
        assertEquals(room.id, games().getGameHistory().data().single().id)

        val board = LeaderboardRepositoryImpl(NetworkModule.provideLeaderboardApi(retrofit))
            .getLeaderboard(LeaderboardPeriod.WEEKLY).data()
        // The weekly board lists Asha before Bina, and the board's own entry for the caller is
        // flagged isMe.
        assertEquals(listOf(me.id, bina.id), board.entries.map { it.userId })
        assertTrue(board.me!!.isMe)
    }

    @Test
    fun engagementBuddiesAndTheCacheRoundTrip() = runBlocking {
        befriend()
        val repo = engagement()
        // The invite is outgoing from Asha's side. Bina's repository below shares Asha's
        // preferences store and differs only in its API client, and for her the same pair is
        // incoming.
        val pair = repo.inviteBuddy(bina.id).data()
        assertTrue(pair.outgoing)
        val binaRepo = EngagementRepositoryImpl(context, NetworkModule.provideEngagementApi(binaRetrofit), prefs, EngagementJson(moshi))
        assertTrue(binaRepo.getBuddies().data().single().incoming)
        assertTrue(binaRepo.acceptBuddy(pair.id).data().accepted)
        assertTrue(repo.getBuddies().data().single().accepted)
        // Only checked to come back as an ErrorResult.
        assertNotNull(repo.claimStarterQuest() as? ErrorResult)

        // refresh() returns the snapshot that the repository also caches in prefs.
        val fresh = repo.refresh().data()
        assertEquals(1, fresh.buddies.count)
        // A new repository (a new process) shows the snapshot it cached before any network call.
        val restarted = engagement()
        // loadCached reads only the stored snapshot, so the new repository's engagement value
        // equals the refreshed one without any network call.
        restarted.loadCached()
        assertEquals(fresh, restarted.engagement.value)
        // Cached for one user only.
        prefs.saveUser(bina.id, "Bina", "", null)
        val other = engagement()
        other.loadCached()
        assertNull(other.engagement.value)
    }

    @Test
    fun offlineResultsQueueSyncsIntoHistoryAndStreak() = runBlocking {
        val repo = engagement()
        // Every application this JVM has started syncs a second after setUp's sign-in (they share the
        // one preferences store), and the first of them builds the recorder's queue on its own
        // preferences: let them run, then start from none again.
        delay(2_000)
        // Reset after the delay, so the queue is built from this test's context.
        forgetRecorderQueue()
        // The result is dated 90 seconds ago. Enqueueing goes through the recorder, yet the
        // repository's pending count moves to 1, so both read the same queue.
        OfflineResultRecorder.enqueue(context, "snakes", "ai", true, 2, System.currentTimeMillis() - 90_000L)
        assertEquals(1, repo.pendingOfflineResults.value)
        // What the queue wrote is what a fresh queue reads back.
        assertEquals("snakes", OfflineResultQueue(SharedPrefsStore(0, context)).load().single().gameType)

        val report = repo.syncOfflineResults().data()!!
        // The report's counts are, in order: accepted, duplicates, rejected, remaining. The one
        // queued result is accepted and nothing is left.
        assertEquals(listOf(1, 0, 0, 0), listOf(report.accepted, report.duplicates, report.rejected, report.remaining))
        assertEquals(0, repo.pendingOfflineResults.value)
        // With the queue empty, a second sync is a success carrying null data, not a report with
        // zero counts.
        assertNull((repo.syncOfflineResults() as SuccessResult).data)

        val game = HistoryRepositoryImpl(NetworkModule.provideHistoryApi(retrofit)).getGameHistory().data().games.single()
        assertEquals("snakes" to "win", game.gameType to game.result)
        // The synced offline game counts for today's streak once engagement is refreshed.
        assertTrue(repo.refresh().data().streak.playedToday)
    }

    @Test
    fun offlineResultsSyncOnceTheDeviceIsBackOnline() = runBlocking {
        val repo = engagement()
        // startAutoSync registers connectivity callbacks; the loop waits until two are registered
        // on the shadow ConnectivityManager, checking every 20 ms for up to 10 s.
        repo.startAutoSync()
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = Shadows.shadowOf(manager)
        withTimeout(10_000) { while (connectivity.networkCallbacks.size < 2) delay(20) }
        delay(1_500) // the sync at start, with nothing queued
        val network = manager.activeNetwork!!
        // Every registered callback is told that the active network is lost, as if the device went
        // offline.
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        // A game finished while offline waits in the queue.
        OfflineResultRecorder.enqueue(context, "ludo", "ai", true, 4, System.currentTimeMillis() - 60_000L)
        delay(1_500)
        // 1.5 s after enqueueing while offline, the result is still pending, so nothing synced
        // while there was no network.
        assertEquals(1, repo.pendingOfflineResults.value)

        // Reporting the same network as available again triggers the sync. A non-null engagement
        // snapshot is the signal that it finished.
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        withTimeout(10_000) { while (repo.engagement.value == null) delay(20) }
        assertEquals(0, repo.pendingOfflineResults.value)
        assertEquals("ludo", HistoryRepositoryImpl(NetworkModule.provideHistoryApi(retrofit)).getGameHistory().data().games.single().gameType)
        assertTrue(repo.engagement.value!!.streak.playedToday)
    }

    @Test
    fun notificationsReadAndClick() = runBlocking {
        // The notification is posted to signed-in users, so Asha's active list shows it.
        val id = server.postNotification("Weekend cup", "Play today", audience = "logged_in")
        val repo = NotificationRepositoryImpl(NetworkModule.provideNotificationApi(retrofit), prefs)
        assertEquals(listOf("Weekend cup"), repo.getActiveNotifications().data().map { it.title })
        // The click is recorded on the server, which counts one click for this id.
        repo.recordClick(id).data()
        assertEquals(1, server.notificationClicks(id))
        repo.markAsRead(id).data()
        // After markAsRead, no cached notification is unread, and the active list from the server
        // is empty.
        assertEquals(0, repo.getCachedNotifications().count { !it.isRead })
        assertTrue(repo.getActiveNotifications().data().isEmpty())
    }
}
