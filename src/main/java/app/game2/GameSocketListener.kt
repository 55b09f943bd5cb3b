package app.game2

import app.tasks.SendGameInviteContinuation
import okhttp3.WebSocketListener
import network.AcceptGameInviteContinuation
import runtime.AiPlayer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * In-process socket: every frame and the close request are posted as an
 * [IncomingMessageTask] to [connection], where the room logic of [server] handles them.
 * Once closed, further frames are dropped.
 */
class GameSocketListener(
    internal val connection: AiPlayer,
    internal val callbacks: WebSocketListener,
) : AcceptGameInviteContinuation {

    internal val closed = AtomicBoolean(false)
    internal lateinit var server: GameEventBroadcaster
    internal lateinit var onDispose: SendGameInviteContinuation

    override fun onMessage(text: String): Boolean {
        // After close, frames are not queued, and false reports the rejection to the caller.
        if (closed.get()) return false
        connection.post(IncomingMessageTask(1, this, text))
        return true
    }

    override fun onClose(code: Int, reason: String): Boolean {
        // compareAndSet lets only the first close post a close task; every later call returns
        // false.
        if (!closed.compareAndSet(false, true)) return false
        connection.post(IncomingMessageTask(0, this, reason))
        return true
    }
}
