package com.zalritec.khelwala.core.game.network

/** okhttp's socket listener under the names the offline rooms give it. */
typealias CreateWebSocketListener = okhttp3.WebSocketListener
typealias GameWebSocketCallbacks = okhttp3.WebSocketListener
