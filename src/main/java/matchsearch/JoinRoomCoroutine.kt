/*
 * Asks the view model to join the room when a room id is given, and does nothing when it is null.
 */
package matchsearch

import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel

internal suspend fun joinRoomCoroutine(
    roomId: String?,
    model: CreateRoomViewModel,
    forceRefresh: Boolean,
) {
    roomId?.let { model.joinRoom(it, forceRefresh) }
}
