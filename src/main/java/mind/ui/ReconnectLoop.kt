package mind.ui

/**
 * Exponential-backoff reconnect: waits 1 s, 2 s, then at most 4 s depending
 * on the retry count, then retries.
 */
internal suspend fun reconnectLoop(viewModel: GameSessionClient) {
    // Retry count 0 gives 1000 ms, 1 gives 2000 ms, and 2 or more gives 4000 ms. Clamping the
    // shift to 2 keeps it from growing.
    val delayMs = minOf(1000L * (1L shl minOf(viewModel.retryCount, 2)), 4000L)
    kotlinx.coroutines.delay(delayMs)
    // The count only grows here, so backoff stays at 4 s until it is reset elsewhere.
    viewModel.retryCount++
    viewModel.connect()
}
