/*
 * Opponent's display name and avatar; id, level and rating are optional and default to null.
 */
package matchsearch

data class OpponentInfo(
    val name: String,
    val avatar: String?,
    val id: String? = null,
    val level: Int? = null,
    val rating: Int? = null,
)
