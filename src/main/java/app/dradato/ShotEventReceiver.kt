package app.dradato

/**
 * Passes each (type, payload) message from [eventChannel] to [handleMessage], in order,
 * until the channel is closed.
 */
private suspend fun RalsatraRoomSession.receiveEvents() {
    // Suspends while the channel is empty; the loop ends only when it is closed.
    for ((type, payload) in eventChannel) {
        handleMessage(type, payload)
    }
}
