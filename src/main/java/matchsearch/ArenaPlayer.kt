package matchsearch

/**
 * A player shown in the match search arena.
 */
data class ArenaPlayer(
    val name: String,
    val avatar: String?,
    val seed: String?,
    val isSelf: Boolean = false,
    val level: Int? = null,
    val rating: Int? = null,
    val badge: String? = null
)
