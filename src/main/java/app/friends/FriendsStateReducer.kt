/*
 * Each instance is a reducer that Orbit's reduce calls with the current state, and the copy it
 * returns becomes the new state. Every branch builds fresh lists and a copy, so the state it reads
 * is never changed in place. The kind picks the update and value is the friend or user id it
 * applies to.
 */
package app.friends

import app.friends.Friend as Friend2
import org.orbitmvi.orbit.syntax.simple.SimpleContext

/**
 * The friends screen's reducers that act on one id (moved from app.ui.game.StateReducerAction,
 * where R8 had merged them with other screens'): 3, 5, 7 mark the request being sent, 4 and 6 drop
 * a friend (blocked), 8 marks the action in flight, 9 and 10 mark a search result's request sent, 11
 * brings back a declined request.
 */
class FriendsStateReducer(val value: String, val kind: Int) : (SimpleContext<FriendsState>) -> FriendsState {

    override fun invoke(o: SimpleContext<FriendsState>): FriendsState {
        // An unknown kind throws IllegalArgumentException rather than returning the state
        // unchanged, so a wrong kind fails at the reduce call itself.
        when (kind) {
            3 -> {
                return (o as SimpleContext<FriendsState>).state.copy(sendingRequestTo = value)
            }

            // The id is removed from friends and from search results, so friends [a, b] with value
            // b leaves [a]. An id in neither list still gives new, equal lists.
            4 -> {
                o as SimpleContext<FriendsState>
                val state = o.state as FriendsState
                val friends = (o.state as FriendsState).friends
                val keptFriends = ArrayList<Friend2>()
                for (friend in friends) {
                    if ((friend as Friend2).id != value) {
                        keptFriends.add(friend)
                    }
                }
                // Search results are filtered as well, so the removed user also drops out of a
                // search that is still on screen.
                val searchResults = (o.state as FriendsState).searchResults
                val keptResults = ArrayList<SearchUser>()
                for (user in searchResults) {
                    if ((user as SearchUser).id != value) {
                        keptResults.add(user)
                    }
                }
                return state.copy(friends = keptFriends, searchResults = keptResults)
            }

            5 -> {
                return (o as SimpleContext<FriendsState>).state.copy(sendingRequestTo = value)
            }

            // This is the same filtering as kind 4, but only friends is filtered and searchResults
            // is kept as it was.
            6 -> {
                o as SimpleContext<FriendsState>
                val state = o.state as FriendsState
                val friends = (o.state as FriendsState).friends
                val keptFriends = ArrayList<Friend2>()
                for (friend in friends) {
                    if ((friend as Friend2).id != value) {
                        keptFriends.add(friend)
                    }
                }
                return state.copy(friends = keptFriends)
            }

            7 -> {
                return (o as SimpleContext<FriendsState>).state.copy(sendingRequestTo = value)
            }

            8 -> {
                return (o as SimpleContext<FriendsState>).state.copy(actionInFlight = value)
            }

            // Every result is copied across in order, and only the one whose id matches is
            // replaced by withRequestSent(). An id with no match changes no row but still clears
            // actionInFlight.
            9 -> {
                o as SimpleContext<FriendsState>
                val state = o.state as FriendsState
                val searchResults = (o.state as FriendsState).searchResults
                val updated = ArrayList<SearchUser>(searchResults.size)
                for (item in searchResults) {
                    val searchUser = item as SearchUser
                    updated.add(
                        if (searchUser.id == value) searchUser.withRequestSent() else searchUser
                    )
                }
                // actionInFlight is cleared in the same copy as the row update, so the in-flight
                // marker and the sent flag change together.
                return state.copy(searchResults = updated, actionInFlight = null)
            }

            // This has the same body as kind 9.
            10 -> {
                o as SimpleContext<FriendsState>
                val state = o.state as FriendsState
                val searchResults = (o.state as FriendsState).searchResults
                val updated = ArrayList<SearchUser>(searchResults.size)
                for (item in searchResults) {
                    val searchUser = item as SearchUser
                    updated.add(
                        if (searchUser.id == value) searchUser.withRequestSent() else searchUser
                    )
                }
                return state.copy(searchResults = updated, actionInFlight = null)
            }

            11 -> {
                o as SimpleContext<FriendsState>
                val state = o.state as FriendsState
                // Set minus removes value if it is present; when rejectPendingIds does not hold
                // it, the result is an equal set.
                return state.copy(
                    rejectPendingIds = state.rejectPendingIds - value
                )
            }
            else -> throw IllegalArgumentException("No friends reducer of kind $kind")
        }
    }
}

/** A copy with the friend request marked sent. */
fun SearchUser.withRequestSent(): SearchUser = SearchUser.withRequestSent(this)
