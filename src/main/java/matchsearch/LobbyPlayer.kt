/*
 * Holds one lobby member: id, name, optional avatar, colour string and host flag.
 */
package matchsearch

data class LobbyPlayer(
    val id: String,
    val name: String,
    val avatar: String?,
    val color: String,
    val isHost: Boolean
)
