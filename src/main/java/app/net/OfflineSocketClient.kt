package app.net

/** okhttp's request, as the offline rooms name their socket's request. */
typealias OfflineSocketClient = okhttp3.Request
