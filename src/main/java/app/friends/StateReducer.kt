/*
 * Kinds 0 to 3 map list items to keys, and kinds 4 and up take an Orbit SimpleContext and return a
 * copy of its FriendsState with one or two fields changed. The companion holds one shared instance
 * per kind, and callers pass these inside reduce blocks. Any argument of the wrong type throws
 * ClassCastException.
 */
package app.friends

import org.orbitmvi.orbit.syntax.simple.SimpleContext
import app.friends.Friend as FriendItem
import app.friends.FriendRequest as FriendRequest2
import app.friends.SearchUser as SearchResult

// Key selectors and state reducers sharing one class; `kind` selects the behaviour.
class StateReducer(private val kind: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (p1 as SearchResult).id
        // A friend with id 7 yields "on_7" here and "off_7" in kind 2, giving one friend two
        // distinct keys.
        1 -> "on_${(p1 as FriendItem).id}"
        2 -> "off_${(p1 as FriendItem).id}"
        3 -> (p1 as FriendRequest2).id
        // Kinds 4, 7 and 8 give the same result, as do kinds 9 and 11.
        4 -> (p1 as SimpleContext<FriendsState>).state.copy(actionInFlight = null)
        5 -> (p1 as SimpleContext<FriendsState>).state.copy(isLoading = true)
        6 -> (p1 as SimpleContext<FriendsState>).state.copy(isLoading = false)
        7 -> (p1 as SimpleContext<FriendsState>).state.copy(actionInFlight = null)
        8 -> (p1 as SimpleContext<FriendsState>).state.copy(actionInFlight = null)
        9 -> (p1 as SimpleContext<FriendsState>).state.copy(
            searchResults = emptyList(),
            isSearching = false
        )

        10 -> (p1 as SimpleContext<FriendsState>).state.copy(isSearching = true)
        11 -> (p1 as SimpleContext<FriendsState>).state.copy(
            searchResults = emptyList(),
            isSearching = false
        )
        else -> (p1 as SimpleContext<FriendsState>).state.copy(sendingRequestTo = null)
    }

    companion object COMPANION {
        /**
         * Each name's behaviour is the branch for its kind number, so check the branch, not the
         * name; clearSearch, for example, is kind 8, which only nulls actionInFlight.
         */
        val idSelector = StateReducer(0)
        val onPrefixer = StateReducer(1)
        val offPrefixer = StateReducer(2)
        val valueSelector = StateReducer(3)
        val clearLoading = StateReducer(4)
        val showLoading = StateReducer(5)
        val clearError = StateReducer(6)
        val clearDialog = StateReducer(7)
        val clearSearch = StateReducer(8)
        val setDisplayed = StateReducer(9)
        val markChallengeSent = StateReducer(10)
        val clearSendState = StateReducer(11)
        val resetAll = StateReducer(12)
    }
}
