/*
 * Logs each game WebSocket disconnect reason as a warning.
 */
package app.game

import logging.Logger

object DisconnectLogger : Function1<String, Unit> {
    override fun invoke(reason: String) {
        Logger.warn("Game WebSocket disconnected: $reason")
    }
}
