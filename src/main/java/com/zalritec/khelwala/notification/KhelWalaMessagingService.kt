/*
 * Each push takes one path: onMessageReceived reads the type, title and body, parse turns them
 * into a Content subtype or drops the message, and show posts one notification and prepends one
 * inbox entry. A notification block's title and body win over the data keys. The reader's language
 * is read from the preferences store before show runs. In show, the notification id, channel, deep
 * link, tap target and action buttons all follow from the Content subtype.
 */
package com.zalritec.khelwala.notification

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.auth2.PreferencesStore
import app.notification.Broadcast
import app.notification.BuddyInvite
import app.notification.Content
import app.notification.DeepLink
import app.notification.DefaultDeepLink
import app.notification.FriendAccepted
import app.notification.FriendRequest
import app.notification.FriendsRoute
import app.notification.FriendsTarget
import app.notification.GameInvite
import app.notification.HomeTarget
import app.notification.JoinInvite
import app.notification.NotificationAction
import app.notification.NotificationHelper
import app.notification.NotificationParser
import app.notification.OpenLink
import app.notification.PushEntryPoint
import app.notification.PushTokenManager
import app.notification.StreakBuddyRoute
import app.notification.inbox.InboxItem
import app.notification.inbox.NotificationInbox
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import logging.Logger

/**
 * Receives the app's push messages: each data payload is parsed (friend request, accepted request,
 * game invite, buddy invite, or a broadcast through NotificationParser), shown through
 * NotificationHelper in the reader's language with its open and action intents and its channel's
 * group summary, and added to the notification inbox. A new device token is uploaded.
 */
class KhelWalaMessagingService : FirebaseMessagingService() {

    /**
     * Lets the service fetch the PreferencesStore from the application's singleton component
     * through EntryPointAccessors at message time, rather than holding it in a field.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface MessagingEntryPoint {
        fun preferencesStore(): PreferencesStore
    }

    /**
     * The new token goes straight to PushTokenManager together with the PushEntryPoint from the
     * application graph; the service keeps no copy of it.
     */
    override fun onNewToken(token: String) {
        PushTokenManager.uploadTokenForUser(
            EntryPointAccessors.fromApplication(applicationContext, PushEntryPoint::class.java), token,
        )
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A missing or blank type becomes an empty string, which parse sends to the broadcast
        // branch.
        val type = data["type"]?.trim().orEmpty()
        val title = message.notification?.title ?: data["title"].orEmpty()
        val body = message.notification?.body ?: data["body"].orEmpty()
        // A null from parse, for example a friend_request without a requestId, drops the message:
        // nothing is posted and the inbox is left unchanged.
        val content = parse(type, data, title, body) ?: return
        val prefs = EntryPointAccessors.fromApplication(applicationContext, MessagingEntryPoint::class.java)
            .preferencesStore()
        // FCM calls this on its own worker thread, so reading the language here blocks no UI.
        val language = runBlocking { prefs.languageFlow.first() }
        // The nid data key wins over the FCM message id as the key for untyped content; if both
        // are null, show falls back to the current time.
        show(type, content, language, data["nid"] ?: message.messageId)
    }

    /**
     * field trims a value and turns a missing key into an empty string, while fromUserId is passed
     * raw and may stay null. A game_invite needs both inviteId and roomId, and a missing or
     * non-numeric expiresAt becomes 0. Every other type becomes a broadcast, with
     * fallbackBroadcast used when parseBroadcast returns null.
     */
    private fun parse(type: String, data: Map<String, String>, title: String, body: String): Content? {
        fun field(key: String) = data[key]?.trim().orEmpty()
        return when (type) {
            "friend_request" -> FriendRequest(field("requestId"), data["fromUserId"], field("fromName"))
                .takeIf { it.requestId.isNotEmpty() }
            "friend_accepted" -> FriendAccepted(data["fromUserId"], field("fromName"))
            "game_invite" -> GameInvite(
                field("inviteId"), field("roomId"), field("fromName"),
                GameType.fromId(field("gameType")), field("expiresAt").toLongOrNull() ?: 0L,
            ).takeIf { it.inviteId.isNotEmpty() && it.roomId.isNotEmpty() }
            "buddy_invite" -> BuddyInvite(field("inviteId"), data["fromUserId"], field("fromName"))
                .takeIf { it.inviteId.isNotEmpty() }
            else -> NotificationParser.parseBroadcast(data, title, body)
                ?: NotificationParser.fallbackBroadcast(title, body)
        }
    }

    private fun show(type: String, content: Content, language: String?, messageKey: String?) {
        val resources = NotificationHelper.localizedResources(this, language)
        val (title, text) = NotificationHelper.buildNotificationContent(this, content, language)
        // Friend requests and invites key on their own ids, so a repeated push for the same
        // request or invite gets the same key.
        val key = when (content) {
            is FriendRequest -> content.requestId
            is GameInvite -> content.inviteId
            is BuddyInvite -> content.inviteId
            else -> messageKey ?: System.currentTimeMillis().toString()
        }
        // Example: a game_invite with inviteId i7 gives "game_invite:i7".hashCode(), so a second
        // push for i7 reuses the id and notify replaces the earlier notification. Different keys
        // can still collide on the hash.
        val id = "$type:$key".hashCode()
        // The channel also names the group set on the builder and the summary posted below.
        val channel = when (content) {
            is GameInvite -> "game_invites"
            is Broadcast -> "news"
            else -> "friends"
        }
        // This when has no else, so it compiles only while these cases cover every Content
        // subtype; a new subtype must be added here.
        val link: DeepLink = when (content) {
            is FriendRequest, is FriendAccepted -> FriendsRoute
            is BuddyInvite -> StreakBuddyRoute
            is GameInvite -> DefaultDeepLink
            is Broadcast -> content.deepLink
        }
        // The order matters: a GameInvite opens the join target even though its link is
        // DefaultDeepLink. After that, the friends route, the default link or None map to fixed
        // targets, and any other broadcast link is opened as is.
        val target = when {
            content is GameInvite -> JoinInvite(content.inviteId, content.roomId, content.expiresAt)
            link == FriendsRoute -> FriendsTarget
            link == DefaultDeepLink || link == DeepLink.None -> HomeTarget
            else -> OpenLink(link)
        }
        // The timestamp suffix keeps inbox entries apart when the notification id repeats, and the
        // same inboxId is handed to the open intents.
        val inboxId = "$id:${System.currentTimeMillis()}"
        val builder = NotificationCompat.Builder(this, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(this, R.color.brand_primary))
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setGroup("khelwala_$channel")
            .setAutoCancel(true)
            .setContentIntent(NotificationHelper.buildOpenAppIntent(this, id, target, inboxId))
        // These labels come from resources in the reader's chosen language, not the device locale,
        // and serve all three action pairs.
        val accept = resources.getString(R.string.buddy_accept)
        val decline = resources.getString(R.string.buddy_decline)
        // For a game invite, accept is a second open-app intent to the same join target, given
        // requestOffset 1 where the content intent uses the default. Accepted requests and
        // broadcasts get no actions.
        when (content) {
            is FriendRequest -> builder
                .addAction(0, accept, NotificationHelper.buildFriendRequestIntent(this, NotificationAction.FRIEND_ACCEPT, content.requestId, id))
                .addAction(0, decline, NotificationHelper.buildFriendRequestIntent(this, NotificationAction.FRIEND_DECLINE, content.requestId, id))
            is BuddyInvite -> builder
                .addAction(0, accept, NotificationHelper.buildBuddyInviteIntent(this, NotificationAction.BUDDY_ACCEPT, content.inviteId, id))
                .addAction(0, decline, NotificationHelper.buildBuddyInviteIntent(this, NotificationAction.BUDDY_DECLINE, content.inviteId, id))
            is GameInvite -> builder
                .addAction(0, accept, NotificationHelper.buildOpenAppIntent(this, id, target, inboxId, requestOffset = 1))
                .addAction(0, decline, NotificationHelper.buildGameInviteIntent(this, content.inviteId, id))
            else -> Unit
        }
        // When posting is refused, the error is logged and the summary and inbox steps below still
        // run.
        try {
            NotificationManagerCompat.from(this).notify(id, builder.build())
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted: the message still reaches the inbox.
            Logger.warn(e, "Notification not posted")
        }
        NotificationHelper.sharedInstance.showSummaryNotification(this, channel, resources)
        // Only broadcasts carry an image and a category; all other content stores nulls.
        val imageUrl = (content as? Broadcast)?.imageUrl
        val category = (content as? Broadcast)?.category
        // The new entry is put first, so the inbox stays newest first. It stores link.url and
        // reads the clock again instead of reusing the time in inboxId.
        NotificationInbox.update(this) { items ->
            listOf(InboxItem(inboxId, type, title, text, imageUrl, link.url, category, System.currentTimeMillis())) + items
        }
    }
}
