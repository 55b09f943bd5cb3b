/*
 * Immutable seat snapshot that createPassAndPlay returns for each player.
 */
package app.game2

data class OfflinePlayer(
    val userId: String,
    val displayName: String,
    val avatar: String,
    val color: String,
    val isAI: Boolean,
    val pawns: List<Int>,
    val state: String,
)
