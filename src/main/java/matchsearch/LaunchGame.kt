/*
 * An immutable create-room effect holding a room id, optional players JSON, player count and game
 * type.
 */
package matchsearch

data class LaunchGame(
        val roomId: String,
        val playersJson: String?,
        val playerCount: Int,
        val gameType: String
    ) : CreateRoomEffect
