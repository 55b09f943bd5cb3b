package com.zalritec.khelwala

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.api.FriendsApi
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.domain.repository.FriendsRepository
import dagger.hilt.android.AndroidEntryPoint
import app.notification.inbox.NotificationInbox as InboxStore
import app.notification.inbox.markRead
import join.JoinCode
import kotlinx.coroutines.launch
import logging.Logger
import app.events.NotificationRoutes as AppNavigator
import app.notification.DeepLinkRouter
import app.notification.DefaultDeepLink
import app.notification.FriendsRoute
import app.notification.PushDestination
import app.notification.FriendsTarget
import app.notification.HomeTarget
import app.notification.JoinInvite
import app.notification.OpenLink
import app.events.GameInvites as PushEntryPoint
import app.notification.StreakBuddyRoute
import app.notification.UpdateRoute
import app.auth2.PreferencesStore
import app.di2.ActivityStartedCollector
import app.di2.InviteRefreshJob
import app.di2.PresenceLifecycleJob
import app.di2.SurfaceLambda
import app.ui.theme.AppTheme
import app.notification.DeepLinkRouter as AppRoutes
import app.navigation.DeepLinkState as ChessActionsHolder
import java.net.URI
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var preferencesDataStore: PreferencesStore
    @Inject lateinit var sessionManager:   SessionManager
    @Inject lateinit var friendsApi:       FriendsApi
    @Inject lateinit var friendsRepository: FriendsRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, which the splash screen library
        // requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Unlike the notification and join handlers, this runs on every creation. The extra is
        // removed once handled, so an intent that was already handled carries nothing to repeat.
        handleRoomLobbyIntent(intent)
        // Only handle notification intent on fresh launch (not rotation)
        if (savedInstanceState == null) handleNotificationIntent(intent)
        // Join deep links are only handled on a fresh launch, so a restore
        // does not queue the join a second time.
        if (savedInstanceState == null) handleJoinIntent(intent)
        enableEdgeToEdge()
        lifecycleScope.launch { friendsRepository.getGameInvites() }
        lifecycleScope.launch { PresenceLifecycleJob(this@MainActivity)() }
        lifecycleScope.launch { ActivityStartedCollector(this@MainActivity)() }
        // An invite tapped in a notification is accepted here (InviteRefreshJob).
        lifecycleScope.launch { PushEntryPoint.joinInvite.collect { InviteRefreshJob(this@MainActivity, it)() } }
        setContent { AppTheme(true, false, SurfaceLambda) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces the stored one, so the extras removed below are removed from the
        // intent the activity keeps.
        setIntent(intent)
        handleRoomLobbyIntent(intent)
        // A new intent is always a fresh delivery, so there is no restore check here.
        handleNotificationIntent(intent)
        handleJoinIntent(intent)
    }

    // ── Notification intent handler ────────────────────────────────────
    /**
     * Turns the extras of a tapped notification into a [PushDestination],
     * cancels the notification, marks the inbox entry, removes the consumed
     * extras and routes to the destination.
     */
    private fun handleNotificationIntent(intent: Intent?) {
        if (intent == null) return
        val extras = intent.extras ?: return

        // ── Parse the payload into routing fields ─────────────────────────
        @Suppress("DEPRECATION")
        val odFields = extras.keySet().associateWith { key -> extras.get(key)?.toString() }

        // ── Resolve destination ───────────────────────────────────────────
        // "push_open" fields come first; otherwise the payload "type" decides.
        val destination: PushDestination = when (odFields["push_open"]) {
            "join_invite" -> {
                val pushInviteId = odFields["push_invite_id"]
                val pushRoomId = odFields["push_room_id"]
                if (!pushInviteId.isNullOrBlank() && !pushRoomId.isNullOrBlank()) {
                    JoinInvite(
                        pushInviteId,
                        pushRoomId,
                        odFields["push_expires_at"]?.toLongOrNull() ?: 0L,
                    )
                } else {
                    HomeTarget
                }
            }
            "friends" -> FriendsTarget
            "deep_link" -> {
                // No payload type is passed here; only the link itself decides.
                val link = DeepLinkRouter.resolve(odFields["push_deep_link"], null)
                when (link) {
                    DefaultDeepLink -> HomeTarget
                    FriendsRoute -> FriendsTarget
                    else -> OpenLink(link)
                }
            }
            else -> when (odFields["type"]) {
                "buddy_invite" -> OpenLink(StreakBuddyRoute)
                "friend_request", "friend_accepted" -> FriendsTarget
                "game_invite" -> {
                    val gameInviteId = odFields["inviteId"]
                    val gameRoomId = odFields["roomId"]
                    if (!gameInviteId.isNullOrBlank() && !gameRoomId.isNullOrBlank()) {
                        JoinInvite(
                            gameInviteId,
                            gameRoomId,
                            odFields["expiresAt"]?.toLongOrNull() ?: 0L,
                        )
                    } else {
                        HomeTarget
                    }
                }
                "reengage", "announcement", "app_update" -> {
                    val link = DeepLinkRouter.resolve(odFields["deepLink"], odFields["type"])
                    when (link) {
                        DefaultDeepLink -> HomeTarget
                        FriendsRoute -> FriendsTarget
                        else -> OpenLink(link)
                    }
                }
                else -> null
            }
        } ?: return

        // An id of 0 means no id was sent; nothing is cancelled then.
        val notifId = extras.getInt("push_notification_id", 0)
        if (notifId != 0) {
            NotificationManagerCompat.from(this).cancel(null, notifId)
        }
        // This is null when the extra is absent or not stored as a string, and the inbox is left
        // unchanged then.
        val inviteId = extras.getString("push_inbox_id")
        if (inviteId != null) {
            InboxStore.update(this) { inbox -> inbox.markRead(inviteId) }
        }

        // ── Consume the intent keys — prevents re-firing on back-nav / rotation ──
        listOf(
            "type",
            "push_open",
            "push_invite_id",
            "push_inbox_id",
        ).forEach { intent.removeExtra(it) }

        // Once "type" and "push_open" are removed, a second pass over the same intent resolves to
        // null and returns early.
        Logger.debug("Notification tap → $destination")
        when (destination) {
            is JoinInvite ->
                lifecycleScope.launch { PushEntryPoint.joinInvite.emit(destination) }
            is OpenLink ->
                if (destination.link == UpdateRoute) {
                    // The update route sets the force-update flag instead of queueing a route.
                    AppNavigator.forceUpdate.value = true
                } else {
                    // A link with no matching route is dropped.
                    AppRoutes.routeOf(destination.link)
                        ?.let { route -> AppNavigator.pendingRoute.value = route }
                }
            HomeTarget ->
                Unit // nothing to do beyond clearing extras
            FriendsTarget ->
                AppNavigator.pendingRoute.value = "friends"
        }
    }
    // ── Join deep link handler ──────────────────────────────────────────
    /**
     * Handles https join links on the public host and khelwala://join/{joinCode}
     * custom-scheme links. A valid join code is queued for navigation and the
     * VIEW intent data is consumed so it is not handled again.
     */
    private fun handleJoinIntent(intent: Intent?) {
        // Guard: only handle VIEW intents
        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        val parsedData = intent.dataString ?: return

        // URI-parse before matching: strip query params and fragments, normalise host casing,
        // then compare by exact host equality rather than a substring check (which passes for
        // subdomains of an attacker's host).
        val joinCode: String? = run {
            // Length is capped at 512 before parsing. Blank input never reaches the parser.
            if (parsedData.isBlank() || parsedData.length > 512) return@run null
            val uri = try {
                // Malformed input makes URI throw, which is treated as "no join code".
                URI(parsedData.trim())
            } catch (_: Exception) {
                return@run null
            }
            val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return@run null
            val host   = uri.host?.lowercase(Locale.ROOT) ?: return@run null
            val path   = uri.rawPath ?: ""
            val code = when {
                scheme == "https" -> {
                    val publicHost = try {
                        URI(NetworkModule.hostUrl("https://games.example")).host?.lowercase(Locale.ROOT)?.removePrefix("www.")
                    } catch (_: Exception) {
                        null
                    }
                    if (publicHost == null ||
                        (host != publicHost && host != "www.$publicHost") ||
                        (uri.port != -1 && uri.port != 443) ||
                        !path.startsWith("/join/")
                    ) return@run null
                    path.removePrefix("/join/")
                }
                scheme == "khelwala" &&
                host == "join" ->
                    // khelwala://join/{code} — the code is the path without its leading slash
                    path.removePrefix("/")
                else -> return@run null
            }.removeSuffix("/")
            // Only codes that fully match the join-code pattern are queued.
            code.takeIf { JoinCode.pattern.matches(it) }
        }

        if (joinCode == null) return

        ChessActionsHolder.pendingLink.value = joinCode
        // The code itself is not logged.
        Logger.debug("Join link opened")
        // Clearing the data consumes the link, so a later pass returns at the dataString check.
        intent.data = null
    }

    /**
     * Handles the "open_room_lobby" extra: the room id is handed to
     * [PushEntryPoint.roomLobby] and the extra is removed afterwards.
     */
    private fun handleRoomLobbyIntent(intent: Intent?) {
        // This returns when the extra is absent or not a string.
        val roomId = intent?.getStringExtra("open_room_lobby") ?: return
        Logger.debug("open_room_lobby intent → $roomId")
        PushEntryPoint.roomLobby.value = roomId
        // Consume-once: prevent re-delivery on back-nav / rotation.
        intent.removeExtra("open_room_lobby")
    }
}
