package app.friends

/** A pending friend request. */
data class FriendRequest(
    val id: String,
    val displayName: String,
    val avatarUrl: String?,
    val createdAt: Long,
)
