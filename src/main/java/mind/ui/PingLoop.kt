package mind.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Sends `client_ping` to the server every 5 s while the calling coroutine
 * scope is active.
 */
internal suspend fun CoroutineScope.SessionPingLoop(viewModel: GameSessionClient) {
    // The loop ends on cancellation, either here or when `delay` throws.
    while (isActive) {
        // The first ping goes out after 5 s, not at once.
        kotlinx.coroutines.delay(5000)
        viewModel.sendEvent("client_ping", JSONObject())
    }
}
