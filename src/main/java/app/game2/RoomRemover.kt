package app.game2

// Drops a room from the offline registry by its id.
internal object RoomRemover : (String) -> Unit {
    /**
     * Removing an id that is not registered leaves the map unchanged.
     */
    override fun invoke(roomId: String) {
        OfflineRooms.rooms.remove(roomId)
    }
}
