/*
 * Holds one friend entry: id, name, optional avatar, online and invited flags.
 */
package matchsearch

data class InviteFriend(
    val id       : String,
    val name     : String,
    val avatar   : String?,
    val isOnline : Boolean,
    val invited  : Boolean
)
