package app.notification

/**
 * What tapping a notification opens (the intent's `push_open` extra): the friends screen, home, a
 * deep link ([OpenLink]) or a game invite to join ([JoinInvite]).
 */
sealed class PushDestination

object FriendsTarget : PushDestination()

object HomeTarget : PushDestination()

typealias OpenLink = Open
