/*
 * Packs many one-argument callbacks that share a captured string into one Function1. A single
 * class can then act as a semantics setter, a substring helper, an orbit reducer, a navigation
 * options builder or a mail list updater. invoke switches on kind and casts its argument to what
 * that branch expects. Reducer branches take an orbit SimpleContext and return a new state copy
 * instead of changing the current one. The friends-screen kinds are handed to FriendsStateReducer
 * with the same string and kind, and callers must pair each kind with the matching argument type.
 */
package app.ui.game

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.navigation.NavOptionsBuilder
import app.friends.FriendsState
import app.friends.FriendsStateReducer
import app.friends.Friend2
import app.friends.SearchUser
import app.home.HomeState
import app.mail.MailItem
import app.navigation.NavArgumentConfigurer
import matchsearch.CreateRoomState
import matchsearch.InviteFriend
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import kotlin.jvm.internal.Lambda
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite

// Single-argument lambdas sharing one captured string; [kind] selects which one runs.
class StateReducerAction : Lambda<Any?>, Function1<Any?, Any?> {
    val kind: Int
    val value: String

    constructor(value: String, kind: Int) : super(1) {
        this.kind = kind
        this.value = value
    }

    override fun invoke(o: Any?): Any? {
        when (kind) {
            // Kinds 0, 1, 17 to 20 and 26 all set value as the content description on the
            // semantics receiver.
            0 -> {
                (o as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }

            1 -> {
                (o as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }

            2 -> {
                // Kind 2 treats the argument as an inclusive index range into value. For value
                // "abcdef" and range 1..3 it returns "bcd". A range that reaches outside the
                // string throws.
                return value.substring(o as IntRange)
            }

            // The friends screen's kinds.
            3, 4, 5, 6, 7, 8, 9, 10, 11 -> return FriendsStateReducer(value, kind)(o as SimpleContext<FriendsState>)

            // Kinds 12 and 15 drop every friend request whose id equals value and keep the rest in
            // order. If no id matches, the copy holds the same requests.
            12 -> {
                o as SimpleContext<HomeState>
                val state = o.state as HomeState
                val friendRequests = (o.state as HomeState).friendRequests
                val keptRequests = ArrayList<FriendRequest>()
                for (request in friendRequests) {
                    if ((request as FriendRequest).id != value) {
                        keptRequests.add(request)
                    }
                }
                return state.copy(friendRequests = keptRequests)
            }

            // Kinds 13 and 14 add value to claiming and remove it from claiming, each through a
            // state copy.
            13 -> {
                o as SimpleContext<HomeState>
                return o.state.copy(
                    claiming = (o.state as HomeState).claiming + value
                )
            }

            14 -> {
                o as SimpleContext<HomeState>
                return o.state.copy(
                    claiming = (o.state as HomeState).claiming - value
                )
            }

            15 -> {
                o as SimpleContext<HomeState>
                val state = o.state as HomeState
                val friendRequests = (o.state as HomeState).friendRequests
                val keptRequests = ArrayList<FriendRequest>()
                for (request in friendRequests) {
                    if ((request as FriendRequest).id != value) {
                        keptRequests.add(request)
                    }
                }
                return state.copy(friendRequests = keptRequests)
            }

            // Kind 16 removes game invites whose id equals value, using the same filtering that
            // kinds 12 and 15 apply to requests.
            16 -> {
                o as SimpleContext<HomeState>
                val state = o.state as HomeState
                val gameInvites = (o.state as HomeState).gameInvites
                val keptInvites = ArrayList<GameInvite>()
                for (invite in gameInvites) {
                    if ((invite as GameInvite).id != value) {
                        keptInvites.add(invite)
                    }
                }
                return state.copy(gameInvites = keptInvites)
            }

            17 -> {
                (o as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }

            18 -> {
                (o as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }

            19 -> {
                (o as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }

            20 -> {
                (o as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }

            21 -> {
                // Kind 21 stores value as the room's error.
                return (o as SimpleContext<CreateRoomState>).state.copy(error = value)
            }

            // Kinds 22 and 23 rebuild the friends list in the same order. Entries whose friendId
            // equals value get invited set to true (kind 22) or false (kind 23), and all other
            // entries are kept unchanged.
            22 -> {
                o as SimpleContext<CreateRoomState>
                val state = o.state as CreateRoomState
                val friends = (o.state as CreateRoomState).friends
                val updated = ArrayList<InviteFriend>(friends.size)
                for (item in friends) {
                    val inviteFriend = item as InviteFriend
                    updated.add(
                        if (inviteFriend.friendId == value) inviteFriend.withInvited(
                            true
                        ) else inviteFriend
                    )
                }
                return state.copy(friends = updated)
            }

            23 -> {
                o as SimpleContext<CreateRoomState>
                val state = o.state as CreateRoomState
                val friends = (o.state as CreateRoomState).friends
                val updated = ArrayList<InviteFriend>(friends.size)
                for (item in friends) {
                    val inviteFriend = item as InviteFriend
                    updated.add(
                        if (inviteFriend.friendId == value) inviteFriend.withInvited(
                            false
                        ) else inviteFriend
                    )
                }
                return state.copy(friends = updated)
            }

            24 -> {
                return (o as SimpleContext<CreateRoomState>).state.copy(roomId = value)
            }

            25 -> {
                // Choosing a game type also clears selectedMode, so a mode picked for the previous
                // type does not carry over.
                return (o as SimpleContext<CreateRoomState>).state.copy(gameType = value, selectedMode = null)
            }

            26 -> {
                (o as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }

            27 -> {
                // Kind 27 pops back to the route named by value using the shared popUpTo config.
                // Because launchSingleTop is set, an existing top destination is reused instead of
                // a copy being stacked.
                val builder = o as NavOptionsBuilder
                builder.popUpTo(value, NavArgumentConfigurer.popUpToConfig)
                builder.launchSingleTop = true
                return Unit
            }

            else -> {
                // The fallback kind treats the argument as a list of MailItem and returns a new
                // list. Only an unread item whose id equals value is replaced by markRead(), so
                // calling it again on the result gives the same content.
                val items = o as List<*>
                val id = value
                val updated = ArrayList<MailItem>(items.size)
                for (item in items) {
                    val mailItem = item as MailItem
                    updated.add(
                        if (mailItem.id == id && !mailItem.read) mailItem.markRead() else mailItem
                    )
                }
                return updated
            }
        }
    }
}
