/*
 * Builds the app's push notification content and intents, and runs the accept step of a game
 * invite. acceptInvite turns a server reply, an HTTP refusal or a network failure into an
 * InviteOutcome. showSummaryNotification rebuilds or removes a group's summary from the
 * notifications currently shown. The companion's builders make localized title and body text and
 * the PendingIntents behind taps and buttons, with ids and request codes hashed from keys so that
 * the same inputs always land in the same slot.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.notification.PushDestination as ActivityHelper
import app.notification.InviteOutcomes as expired
import app.notification.FriendRequest as FriendRequest2
import app.notification.GameInvite as GameInvite2
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.core.network.api.FriendsApi
import com.zalritec.khelwala.notification.BuddyInviteActionReceiver
import com.zalritec.khelwala.notification.FriendRequestActionReceiver
import com.zalritec.khelwala.notification.GameInviteActionReceiver
import com.zalritec.khelwala.notification.KhelWalaMessagingService
import retrofit2.HttpException
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import logging.Logger

class NotificationHelper {
  /**
   * Only HttpException and IOException are caught, so any other exception from the call reaches
   * the caller.
   */
  suspend fun acceptInvite(api: FriendsApi, invite: JoinInvite, nowMillis: Long): InviteOutcome {
    // An invite whose expiry time has already passed is not sent to the server.
    if (invite.expiresAt in 1..nowMillis) return expired
    return try {
      // A missing or blank room id in the reply falls back to the room id carried by the invite.
      val roomId = api.acceptGameInvite(invite.inviteId).data?.roomId?.takeIf { it.isNotBlank() }
          ?: invite.roomId
      Join(roomId)
    } catch (refused: HttpException) {
      val body =
          try {
            refused.response()?.errorBody()?.string()
          } catch (e: Exception) {
            null
          }
      Logger.warn("Invite accept refused: HTTP ${refused.code()}")
      // HTTP 410 or an error body mentioning "expired" means the invite has expired.
      if (
          body?.contains("expired", ignoreCase = true) == true ||
              refused.code() == HttpURLConnection.HTTP_GONE
      ) {
        expired
      } else InviteRefused
    } catch (networkError: IOException) {
      // A network failure still gives Join with the invite's own room, without confirmation from
      // the server.
      Logger.warn(networkError, "Invite accept network error, opening the lobby directly")
      Join(invite.roomId)
    }
  }

  fun showSummaryNotification(
    service: KhelWalaMessagingService,
    key: String,
    resources: Resources
  ) {
    val manager = service.getSystemService(NotificationManager::class.java) ?: return
    val groupKey = "khelwala_$key"
    // Siblings are the shown notifications in this key's group, leaving out the summary by both
    // its id and the group-summary flag; if the active list can't be read, the current summary is
    // left as it is.
    val siblings =
        try {
          manager.activeNotifications.filter {
            it.notification.group == groupKey &&
                it.id != summaryNotificationId(key) &&
                it.notification.flags and Notification.FLAG_GROUP_SUMMARY == 0
          }
        } catch (e: Exception) {
          return
        }

    // With no siblings the summary is cancelled; with exactly one, nothing is posted or cancelled,
    // so a summary already shown stays.
    if (siblings.size < 2) {
      if (siblings.isEmpty()) manager.cancel(summaryNotificationId(key))
      return
    }

    val inbox =
        NotificationCompat.InboxStyle().run {
          // Lines come from the five newest siblings by their when time, oldest first, each
          // joining title and text with a middle dot and dropping a missing part; seven siblings
          // give five lines, while the count shown is still seven.
          siblings
              .sortedBy { it.notification.`when` }
              .takeLast(5)
              .forEach { one ->
                addLine(
                    listOfNotNull(
                            one.notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE),
                            one.notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT))
                        .joinToString(" · "))
              }
          val more = resources.getString(R.string.notification_group_summary, siblings.size)
          setSummaryText(more)
        }

    // The channel id is the key itself, and GROUP_ALERT_CHILDREN keeps the summary from alerting
    // on its own; tapping it opens the inbox deep link.
    val summary =
        NotificationCompat.Builder(service, key)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(service, R.color.brand_primary))
            .setContentTitle(resources.getString(R.string.notification_group_summary, siblings.size))
            .setStyle(inbox)
            .setGroup(groupKey)
            .setGroupSummary(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setAutoCancel(true)
            .setContentIntent(
                buildOpenAppIntent(
                    service, summaryNotificationId(key), OpenLink(DeepLinks.Inbox)))
            .build()
    NotificationManagerCompat.from(service).notify(summaryNotificationId(key), summary)
  }

  companion object {
    /**
     * These are two separate objects; the class has no fields, so both behave the same.
     */
    val defaultInstance = NotificationHelper()
    val sharedInstance = NotificationHelper()

    /** [NotificationHelper.acceptInvite] as its callers reach it, on the shared instance. */
    suspend fun acceptInvite(api: FriendsApi, invite: JoinInvite, nowMillis: Long): InviteOutcome =
        sharedInstance.acceptInvite(api, invite, nowMillis)

    internal fun findActionByValue(value: String): NotificationAction? =
        NotificationAction.entries.firstOrNull { it.value == value }

    internal fun localizedResources(
        service: KhelWalaMessagingService,
        languageTag: String?
    ): Resources {
      if (languageTag.isNullOrBlank()) return service.resources
      // The configuration is copied, so the service's own configuration keeps its locale; a tag
      // such as hi yields resources resolved for that language.
      val configuration = Configuration(service.resources.configuration)
      configuration.setLocale(Locale.forLanguageTag(languageTag))
      return service.createConfigurationContext(configuration).resources
    }

    internal fun buildNotificationContent(
        service: KhelWalaMessagingService,
        content: Content,
        languageTag: String?
    ): Pair<String, String> {
      // Resources are resolved once per call, and each sender name goes through fallbackName
      // before it is formatted into a body.
      val resources = localizedResources(service, languageTag)
      val player = { raw: String -> fallbackName(resources, raw) }
      // Returns title to body; Broadcast keeps its own title and body, untranslated. Both when
      // blocks are expressions without else, so a new content type or GameType won't compile until
      // it has a branch here.
      return when (content) {
        is FriendRequest2 ->
            resources.getString(R.string.notification_friend_request_title) to
                resources.getString(
                    R.string.notification_friend_request_body, player(content.fromName))
        is FriendAccepted ->
            resources.getString(R.string.notification_friend_accepted_title) to
                resources.getString(
                    R.string.notification_friend_accepted_body, player(content.fromName))
        is GameInvite2 ->
            resources.getString(R.string.notification_game_invite_title) to
                resources.getString(
                    R.string.notification_game_invite_body,
                    player(content.fromName),
                    resources.getString(
                        when (content.game) {
                          GameType.LUDO -> R.string.game_ludo
                          GameType.CHESS -> R.string.game_chess
                          GameType.SNAKES -> R.string.game_snakes
                          GameType.RALSATRA -> R.string.game_ralsatra
                          GameType.TICTACTOE -> R.string.game_tictactoe
                          GameType.HISAAB -> R.string.game_hisaab
                          GameType.JODO -> R.string.game_jodo
                          GameType.YAAD -> R.string.game_yaad
                        }))
        is BuddyInvite ->
            resources.getString(R.string.notification_buddy_invite_title) to
                resources.getString(
                    R.string.notification_buddy_invite_body, player(content.fromName))
        is Broadcast -> content.title to content.body
      }
    }

    internal fun buildOpenAppIntent(
        service: KhelWalaMessagingService,
        notificationId: Int,
        target: ActivityHelper,
        inboxId: String? = null,
        requestOffset: Int = 0
    ): PendingIntent {
      val intent =
          Intent().setClassName(service, "com.zalritec.khelwala.MainActivity").apply {
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("push_notification_id", notificationId)
            if (inboxId != null) putExtra("push_inbox_id", inboxId)
            // push_open picks the destination; an invite's expiry is passed as a string, and
            // HomeTarget travels as a deep link named home.
            when (target) {
              FriendsTarget -> putExtra("push_open", "friends")
              is JoinInvite -> {
                putExtra("push_open", "join_invite")
                putExtra("push_invite_id", target.inviteId)
                putExtra("push_room_id", target.roomId)
                putExtra("push_expires_at", target.expiresAt.toString())
              }
              is OpenLink -> {
                putExtra("push_open", "deep_link")
                putExtra("push_deep_link", target.link.url)
              }
              HomeTarget -> {
                putExtra("push_open", "deep_link")
                putExtra("push_deep_link", "home")
              }
            }
          }
      // The request code keeps otherwise equal PendingIntents apart, since extras don't count in
      // that comparison and FLAG_UPDATE_CURRENT would overwrite them; notificationId 10 with
      // requestOffset 1 gives 311.
      return PendingIntent.getActivity(
          service,
          notificationId * 31 + requestOffset,
          intent,
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    internal fun buildFriendRequestIntent(
        service: KhelWalaMessagingService,
        action: NotificationAction,
        requestId: String,
        notificationId: Int
    ): PendingIntent {
      val intent =
          Intent(service, FriendRequestActionReceiver::class.java).apply {
            this.action = action.value
            putExtra("requestId", requestId)
            putExtra("notificationId", notificationId)
          }
      // Keying the request code on the action name plus the request id keeps the accept and reject
      // buttons of one request, and those of other requests, in separate PendingIntents.
      return PendingIntent.getBroadcast(
          service,
          (action.name + requestId).hashCode(),
          intent,
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    internal fun buildBuddyInviteIntent(
        service: KhelWalaMessagingService,
        action: NotificationAction,
        pairId: String,
        notificationId: Int
    ): PendingIntent {
      val intent =
          Intent(service, BuddyInviteActionReceiver::class.java).apply {
            this.action = action.value
            putExtra("pairId", pairId)
            putExtra("notificationId", notificationId)
          }
      return PendingIntent.getBroadcast(
          service,
          (action.name + pairId).hashCode(),
          intent,
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /** The decline button of a game invite, for GameInviteActionReceiver. */
    internal fun buildGameInviteIntent(
        service: KhelWalaMessagingService,
        inviteId: String,
        notificationId: Int
    ): PendingIntent {
      val intent =
          Intent(service, GameInviteActionReceiver::class.java).apply {
            // The action is fixed to INVITE_DECLINE, and the request code uses the same
            // name-plus-id scheme with inviteId.
            this.action = NotificationAction.INVITE_DECLINE.value
            putExtra("inviteId", inviteId)
            putExtra("notificationId", notificationId)
          }
      return PendingIntent.getBroadcast(
          service,
          (NotificationAction.INVITE_DECLINE.name + inviteId).hashCode(),
          intent,
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * String.hashCode is fixed for a given string, so posting and cancelling one key's summary
     * compute the same id, even across process restarts.
     */
    internal fun summaryNotificationId(key: String): Int = "summary:$key".hashCode()
  }
}
