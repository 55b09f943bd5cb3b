/*
 * Drives the app's notification paths end to end under Robolectric. These include push payloads
 * into KhelWalaMessagingService, the actions on posted notifications, game-invite acceptance,
 * deep-link routing, the on-disk inbox and the banner view model. Before each test, setUp starts
 * the graph's server and installs graph.Component() as EntryPointsApp's component, so services and
 * receivers reach that server. It also drops NotificationInbox's cached file. tearDown clears the
 * component and stops the server. Results are read back from the NotificationManager shadow, the
 * inbox state flow, the inbox JSON in filesDir and the server's own records.
 */
package com.zalritec.khelwala.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import app.bot.SuccessResult
import app.notification.DeepLinkRouter
import app.notification.DeepLinks
import app.notification.FriendsRoute
import app.notification.InviteOutcomes
import app.notification.Join
import app.notification.JoinInvite
import app.notification.NotificationHelper
import app.notification.StreakBuddyRoute
import app.notification.UpdateRoute
import app.notification.inbox.InboxItem
import app.notification.inbox.NotificationInbox
import app.notification.inbox.NotificationInboxScreen
import app.testing.EntryPointsApp
import app.testing.StandInGraph
import app.testing.screenRule
import app.testing.waitFor
import app.testing.waitForText
import app.ui.theme.AppTheme
import com.google.firebase.messaging.RemoteMessage
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.network.di.NetworkModule
import java.io.File
import java.time.Clock
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push messages handed to KhelWalaMessagingService as Firebase hands them, the notification
 * actions' receivers, game invites, deep links and the inbox, against the stand-in server; the
 * application hands out the entry points as the app's component does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = EntryPointsApp::class, qualifiers = "w411dp-h891dp")
class NotificationsTest {
    /**
     * Supplies the Compose content host and the waitFor helpers the tests use to poll for
     * asynchronous work.
     */
    @get:Rule
    val rule = screenRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val graph = StandInGraph(context)
    /**
     * A getter, so each use fetches the manager from the context instead of holding one instance.
     */
    private val manager get() = context.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        graph.start()
        // Set per test so that anything Robolectric builds, such as the service or a receiver,
        // finds this test's graph. tearDown sets it back to null.
        EntryPointsApp.component = graph.Component()
        // The inbox loads once a process; each test starts it anew, in this test's files.
        NotificationInbox::class.java.getDeclaredField("file").apply { isAccessible = true }.set(NotificationInbox, null)
    }

    @After
    fun tearDown() {
        EntryPointsApp.component = null
        graph.stop()
    }

    /**
     * buildService plus create runs onCreate and returns the instance, so tests call its callbacks
     * directly.
     */
    private fun service() = Robolectric.buildService(KhelWalaMessagingService::class.java).create().get()

    /**
     * Wraps the map as a data-only RemoteMessage, the shape onMessageReceived receives.
     */
    private fun push(data: Map<String, String>) =
        service().onMessageReceived(RemoteMessage.Builder("khelwala@fcm.example").setData(data).build())

    @Test
    fun aFriendRequestPushIsPostedWithItsActionsKeptInTheInboxAndAcceptedFromTheNotification() {
        val bina = graph.server.seedUser("Bina")
        // The other user sends the request. The signed-in user's pending list must then hold
        // exactly one request, whose id the push carries.
        val request = runBlocking { graph.friendsOf(bina).sendFriendRequest(graph.me.id); (graph.friends().getFriendRequests() as SuccessResult).data.single() }
        push(mapOf("type" to "friend_request", "requestId" to request.id, "fromUserId" to bina.id, "fromName" to "Bina"))

        // The friends group can also carry a group summary. The flag test keeps only the request's
        // own notification.
        val posted = shadowOf(manager).allNotifications.single { it.group == "khelwala_friends" && it.flags and android.app.Notification.FLAG_GROUP_SUMMARY == 0 }
        assertEquals("Friend request", posted.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("Bina sent you a friend request", posted.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        assertEquals(listOf("Accept", "Decline"), posted.actions.map { it.title.toString() })
        // The inbox entry appears asynchronously, so the test polls for it before reading its deep
        // link.
        rule.waitFor { NotificationInbox.inbox.value.any { it.type == "friend_request" } }
        assertEquals("friends", NotificationInbox.inbox.value.first().deepLink)

        // Sending the Accept PendingIntent and idling the main looper runs its receiver. The
        // acceptance then goes over the network, so the friend list is polled until it fills.
        posted.actions[0].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitFor { runBlocking { (graph.friends().getFriends() as SuccessResult).data }.isNotEmpty() }
        // The single new friend is the sender, showing Accept acted on the pushed requestId.
        assertEquals(bina.id, runBlocking { (graph.friends().getFriends() as SuccessResult).data }.single().user.id)
    }

    @Test
    fun aNewTokenIsRegisteredForTheSignedInUser() {
        service().onNewToken("push-token-1")
        // Registration follows onNewToken asynchronously, so the server's token list for the
        // signed-in user is polled.
        rule.waitFor { "push-token-1" in graph.server.pushTokens(graph.me.id) }
    }

    @Test
    fun aGameInviteJoinsItsRoomUntilItExpires() {
        val bina = graph.server.seedUser("Bina")
        graph.befriend(bina)
        val room = runBlocking { (graph.games().createRoom(GameMode.TWO_PLAYER) as SuccessResult).data }
        val first = runBlocking { (graph.friends().sendGameInvite(bina.id, "ludo", room.id) as SuccessResult).data }
        // The invitee's own FriendsApi, so the acceptance is made as that user.
        val binaApi = NetworkModule.provideFriendsApi(graph.of(bina))
        val now = System.currentTimeMillis()
        // An expiry of 0 is not treated as past, so the server is asked. A live invite comes back
        // as Join with its room id.
        assertEquals(Join(room.id), runBlocking { NotificationHelper.acceptInvite(binaApi, JoinInvite(first.id, room.id, 0L), now) })

        val other = runBlocking { (graph.games().createRoom(GameMode.TWO_PLAYER) as SuccessResult).data }
        val late = runBlocking { (graph.friends().sendGameInvite(bina.id, "ludo", other.id) as SuccessResult).data }
        // Past its five minutes on the server's clock: the server answers 410.
        graph.server.clock = Clock.offset(Clock.systemUTC(), Duration.ofMinutes(6))
        // The expiry is 0 again, so this outcome comes from the server's 410 reply.
        assertEquals(InviteOutcomes, runBlocking { NotificationHelper.acceptInvite(binaApi, JoinInvite(late.id, other.id, 0L), now) })
        // An expiry already past on the device is expired without asking.
        assertEquals(InviteOutcomes, runBlocking { NotificationHelper.acceptInvite(binaApi, JoinInvite(late.id, other.id, now - 1), now) })
    }

    @Test
    fun deepLinksResolveToTheirRoutes() {
        // resolve turns a raw link and an optional source into a link value. routeOf turns that
        // value into a navigation route string, or null for a link with no screen.
        fun route(link: String?, source: String? = null) = DeepLinkRouter.routeOf(DeepLinkRouter.resolve(link, source))
        // Links are trimmed and matched without regard to case.
        assertEquals("friends", route(" Friends "))
        assertEquals("streak", route("streak"))
        // The buddy_invite source sends a plain streak link to the buddy tab, the same route as
        // the streak:buddies form.
        assertEquals("streak?tab=buddy", route("streak", "buddy_invite"))
        assertEquals("streak?tab=buddy", route("streak:buddies"))
        assertEquals("leaderboard", route("leaderboard"))
        assertEquals("notifications", route("inbox"))
        assertEquals("game_hub/chess", route("game:chess"))
        // An unknown link goes home. With the app_update source it instead yields UpdateRoute,
        // which has no route.
        assertEquals("home", route("nowhere"))
        assertEquals(UpdateRoute, DeepLinkRouter.resolve("nowhere", "app_update"))
        assertNull(DeepLinkRouter.routeOf(UpdateRoute))
        // Each link's wire form reads back as the same link.
        listOf(FriendsRoute, StreakBuddyRoute, DeepLinks.Inbox, UpdateRoute).forEach { assertEquals(it, DeepLinkRouter.resolve(it.url, null)) }
    }

    @Test
    fun theInboxKeepsTheNewestHundredAndOpensAnItemMarkedRead() {
        // 150 stored items have receivedAt 1 to 150, so n150 is the newest and n1 the oldest.
        val old = JSONArray((1..150).map { i ->
            org.json.JSONObject(mapOf("id" to "n$i", "type" to "announcement", "title" to "Notice $i", "body" to "Body $i", "deepLink" to "leaderboard", "receivedAt" to i.toLong()))
        })
        // Written before the screen appears, so the first load reads this file; setUp dropped any
        // cached one.
        File(context.filesDir, "notification_inbox.json").writeText(old.toString())
        val opened = mutableListOf<InboxItem>()
        rule.setContent { AppTheme { NotificationInboxScreen({}, { opened += it }) } }
        rule.waitForText("Notice 150")
        // Loading keeps 100 items, newest first: n150 down to n51, so the last entry is n51.
        assertEquals(100, NotificationInbox.inbox.value.size)
        assertEquals("n51", NotificationInbox.inbox.value.last().id)
        // The click hands the item to the screen's open callback and marks it read.
        rule.onNodeWithText("Notice 150").performClick()
        assertEquals(listOf("n150"), opened.map { it.id })
        assertEquals("leaderboard", DeepLinkRouter.routeOf(DeepLinkRouter.resolve(opened.single().deepLink, opened.single().type)))
        // The save lands later, so the file is polled for n150 before its read flag is parsed.
        rule.waitFor { File(context.filesDir, "notification_inbox.json").readText().contains("\"id\":\"n150\"") }
        val saved = JSONArray(File(context.filesDir, "notification_inbox.json").readText())
        assertTrue((0 until saved.length()).map { saved.getJSONObject(it) }.single { it.getString("id") == "n150" }.getBoolean("read"))
    }

    @Test
    fun theBannerShowsTheServersNotificationsInTurnMarksThemReadAndRecordsAClick() {
        // The promo is posted first and with priority 2; it is the banner shown first.
        val first = graph.server.postNotification("Weekend cup", "Win double XP", type = "promo", priority = 2)
        val second = graph.server.postNotification("New game", "Try Yaad", type = "update")
        val viewModel = NotificationViewModel(graph.notifications())
        viewModel.refresh()
        // refresh fetches from the server asynchronously, so the banner stays null until the
        // answer arrives.
        rule.waitFor { viewModel.state.value.banner != null }
        assertEquals("Weekend cup", viewModel.state.value.banner!!.title)
        // The server's promo type maps to BannerType.PROMO; the update type maps to BannerType.NEW
        // below.
        assertEquals(app.account.callbacks.BannerType.PROMO, viewModel.state.value.banner!!.type)
        assertTrue(viewModel.state.value.dismissible)

        // Dismissing clears the banner at once, before the next notification is shown.
        viewModel.dismissCurrent()
        assertNull(viewModel.state.value.banner)
        // The next one follows; its action is tapped.
        rule.waitFor { viewModel.state.value.banner?.id == second }
        assertEquals(app.account.callbacks.BannerType.NEW, viewModel.state.value.banner!!.type)
        viewModel.onBannerClick(viewModel.state.value.banner!!)
        // The click is recorded only against the clicked notification's id; the dismissed one
        // stays at 0 below.
        rule.waitFor { graph.server.notificationClicks(second) == 1 }
        // Both were marked read: the server offers the user nothing more.
        rule.waitFor { runBlocking { (graph.notifications().getActiveNotifications() as SuccessResult).data }.isEmpty() }
        assertEquals(0, graph.server.notificationClicks(first))
    }

    @Test
    fun aGuestIsShownTheGuestsNotificationWhichGoesAfterFiveSeconds() {
        graph.server.postNotification("Members only", "Signed-in players", audience = "logged_in")
        graph.server.postNotification("Welcome", "Make a profile to keep your streak", audience = "guest")
        // With prefs cleared, the view model treats the user as a guest. Only the guest-audience
        // notification is then offered.
        runBlocking { graph.prefs.clearAll() }
        val viewModel = NotificationViewModel(graph.notifications())
        viewModel.refresh()
        rule.waitFor { viewModel.state.value.banner != null }
        assertEquals("Welcome", viewModel.state.value.banner!!.title)
        // Six seconds of main-looper time passes the banner's five-second limit, after which the
        // banner is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(viewModel.state.value.banner)
    }
}
