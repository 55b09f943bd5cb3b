/*
 * Immutable friends screen state: the loaded lists, loading and searching flags, and id sets
 * recording which requests are processing, resolved or awaiting rejection.
 */
package app.friends

data class FriendsState(
    val friends: List<Friend>,
    val pendingRequests: List<FriendRequest>,
    val searchResults: List<SearchUser>,
    val isLoading: Boolean,
    val isSearching: Boolean,
    val sendingRequestTo: String?,
    val processingRequestIds: Set<String>,
    val resolvedRequestIds: Set<String>,
    val rejectPendingIds: Set<String>,
    val actionInFlight: String?,
)
