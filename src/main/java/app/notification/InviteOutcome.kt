package app.notification

/** What accepting a game invite came to (NotificationHelper.acceptInvite): [Join], expired or refused. */
sealed class InviteOutcome

/** The invite has expired: its time passed, or the server answered 410 or "expired". */
object InviteOutcomes : InviteOutcome()

/** The server refused the invite for another reason. */
object InviteRefused : InviteOutcome()

/** The room that an accepted invite opens, for the lobby to join. */
object PendingRoomJoin {
    val pendingRoomId = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
}
