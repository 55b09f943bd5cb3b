package network

import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString

/**
 * An okhttp [WebSocket] that lives in the app's own process (the offline rooms' socket): what the client
 * sends arrives at [onMessage], its close at [onClose].
 */
interface AcceptGameInviteContinuation : WebSocket {
    fun onMessage(text: String): Boolean

    fun onClose(code: Int, reason: String): Boolean

    override fun send(text: String): Boolean = onMessage(text)

    override fun send(bytes: ByteString): Boolean = onMessage(bytes.utf8())

    override fun close(code: Int, reason: String?): Boolean = onClose(code, reason.orEmpty())

    override fun cancel() {
        onClose(1001, "cancelled")
    }

    override fun queueSize(): Long = 0L

    override fun request(): Request = app.game2.OfflineRooms.client
}
