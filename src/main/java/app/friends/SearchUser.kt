package app.friends

/**
 * Search result row. Only withRequestSent changes requestSent; every other field is copied over
 * unchanged.
 */
data class SearchUser(
    val id: String,
    val displayName: String,
    val username: String,
    val avatarUrl: String?,
    val isFriend: Boolean,
    val requestSent: Boolean
) {
    companion object {
        // Returns a copy of the given user with requestSent set to true.
        fun withRequestSent(user: SearchUser) = SearchUser(
            id = user.id,
            displayName = user.displayName,
            username = user.username,
            avatarUrl = user.avatarUrl,
            isFriend = user.isFriend,
            requestSent = true
        )
    }
}
