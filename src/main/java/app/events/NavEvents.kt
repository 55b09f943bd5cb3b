package app.events

import app.notification.JoinInvite
import app.notification.PendingRoomJoin
import app.navigation.CreateRoomRoute
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Where a tapped notification sends the app: MainActivity writes the route (it names this
 * AppNavigator) and the navigation host opens it once the app is ready and signed in.
 */
object NotificationRoutes {
    val pendingRoute = MutableStateFlow<String?>(null)

    /** An update notification was tapped: the navigation host checks for an update. */
    val forceUpdate = MutableStateFlow(false)
}

/**
 * Game invites handed from outside: MainActivity (which names this PushEntryPoint) emits an
 * invite tapped in a notification, which it accepts, and a room lobby to open; the navigation host
 * opens [pendingInvite]'s route.
 */
object GameInvites {
    val joinInvite = MutableSharedFlow<JoinInvite>(extraBufferCapacity = 1)

    /** The room whose lobby to open (the `open_room_lobby` extra, or an accepted invite's room). */
    val roomLobby = PendingRoomJoin.pendingRoomId

    /** The lobby route of [roomLobby], which the navigation host opens. */
    @OptIn(ExperimentalForInheritanceCoroutinesApi::class)
    val pendingInvite: StateFlow<String?> = object : StateFlow<String?> {
        override val value: String? get() = lobbyRoute(roomLobby.value)
        override val replayCache: List<String?> get() = listOf(value)
        override suspend fun collect(collector: FlowCollector<String?>): Nothing =
            roomLobby.collect { collector.emit(lobbyRoute(it)) }
    }

    private fun lobbyRoute(roomId: String?): String? =
        roomId?.let { CreateRoomRoute.createRoute(CreateRoomRoute.INSTANCE, it, null, null, 0, false, 30) }

    /** A screen asked for the invites and requests to be loaded again. */
    val refreshRequested = MutableStateFlow(false)
}
