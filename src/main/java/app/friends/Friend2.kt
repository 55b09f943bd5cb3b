/*
 * Immutable friend entry; avatarUrl and lastSeen may be null.
 */
package app.friends

data class Friend(
    val id: String,
    val displayName: String,
    val avatarUrl: String?,
    val isOnline: Boolean,
    val lastSeen: Long?,
)
