package app.account.screen

import app.bot.SuccessResult
import app.friends.Friend2
import app.friends.FriendRequest2
import app.friends.FriendsState
import app.friends.SearchUser
import app.home.HomeState
import app.leaderboard.LeaderboardState
import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.Leaderboard
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.UserSearchResult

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
 * Ids already in resolvedRequestIds stay hidden even when the server still returns them. The
 * loading flags are left unchanged here.
 */
internal fun FriendsState.applyRequestsLoaded(result: SuccessResult<List<FriendRequest>>) = copy(
    requests = result.data.map { request ->
        FriendRequest2(
            request.id,
            request.fromUser.displayName,
            request.createdAt,
            request.fromUser.avatar,
        )
    }.withoutResolved(resolvedRequestIds),
)

/** Drops requests whose id is in [resolved]. */
private fun List<FriendRequest2>.withoutResolved(resolved: Set<String>) = filter { it.id !in resolved }

/**
 * Status is matched as exact strings. Any other value, including an unknown one, makes both flags
 * false.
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

internal fun HomeState.applyEngagement(result: SuccessResult<Engagement>) = copy(engagement = result.data)

/**
 * Both flags are cleared, whether an initial load or a refresh started this.
 */
internal fun LeaderboardState.applyLeaderboard(result: SuccessResult<Leaderboard>) = copy(
    entries = result.data.entries,
    me = result.data.me,
    isLoading = false,
    isRefreshing = false,
)
