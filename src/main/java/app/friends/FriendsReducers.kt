/*
 * Turns the repository's successful results into new FriendsState copies: loaded friends become
 * screen Friend rows and clear isLoading, loaded requests become screen FriendRequest rows, and
 * search hits become SearchUser rows and clear isSearching. Each reducer replaces its whole list
 * with the fresh result instead of merging it into the old one.
 */
package app.friends

import app.bot.SuccessResult
import app.friends.Friend as Friend2
import app.friends.FriendRequest as FriendRequest2
import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.domain.repository.UserSearchResult

// The friends screen's reducers of the repository's results (moved from
// app/account/screen/FriendsResultReducer.kt, where R8 had merged them with other screens').

internal fun FriendsState.applyFriendsLoaded(result: SuccessResult<List<Friend>>) = copy(
    friends = result.data.map { friend ->
        Friend2(
            friend.id,
            friend.user.displayName,
            friend.user.avatar,
            friend.user.isOnline,
            friend.user.lastSeen,
        )
    },
    isLoading = false,
)

/**
 * After mapping, requests whose ids are already in resolvedRequestIds are dropped, so a request
 * answered on this screen stays hidden even when a reload still returns it.
 */
internal fun FriendsState.applyRequestsLoaded(result: SuccessResult<List<FriendRequest>>) = copy(
    pendingRequests = result.data.map { request ->
        FriendRequest2(
            request.id,
            request.fromUser.displayName,
            createdAt = request.createdAt,
            avatarUrl = request.fromUser.avatar,
        )
    }.withoutResolved(resolvedRequestIds),
)

/** Drops requests whose id is in [resolved]. */
private fun List<FriendRequest2>.withoutResolved(resolved: Set<String>) = filter { it.id !in resolved }

/**
 * Both flags come from exact string matches on friendshipStatus: "friends" sets the first and
 * "pending_sent" the second, and any other status leaves both false.
 */
internal fun FriendsState.applySearchResults(result: SuccessResult<List<UserSearchResult>>) = copy(
    searchResults = result.data.map { searchResult ->
        SearchUser(
            searchResult.user.id,
            searchResult.user.displayName,
            searchResult.user.name,
            searchResult.user.avatar,
            searchResult.friendshipStatus == "friends",
            searchResult.friendshipStatus == "pending_sent",
        )
    },
    isSearching = false,
)
