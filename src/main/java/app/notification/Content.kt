package app.notification

/**
 * What a push message carries once parsed: a friend request, an accepted request, a game invite,
 * a buddy invite or a broadcast. NotificationHelper.buildNotificationContent turns each into the
 * title and body that the notification shows.
 */
sealed class Content
