package com.zalritec.khelwala.core.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import logging.Logger

/**
 * Emits a one-shot event when the session expires so the UI layer can react,
 * e.g. by navigating away from authenticated screens.
 */
class SessionManager {
    /**
     * replay = 0 means subscribers that start collecting later miss earlier expiries. The single
     * extra buffer slot lets tryEmit succeed while a collector is busy.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    fun onSessionExpired() {
        Logger.info("Session expired — emitting event for UI navigation")
        // tryEmit never suspends, so this can be called from non-suspending code. If the buffer is
        // already full, the event is dropped and the false result is ignored.
        _sessionExpired.tryEmit(Unit)
    }
}
