/*
 * Builds the friends lazy list in a fixed order: an online section, an offline section, an invite
 * card and a bottom spacer. Each section appears only when its list is non-empty and starts with a
 * fixed-key header that shows the count. Each row draws a friend card whose two callbacks store
 * that friend in one of two shared pending states, with kinds 2 and 3. Its modifier comes from
 * enterOnce, given a section-prefixed key, a running position across both sections, the selected
 * ids and the enabled flag.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import app.friends.Friend as FriendItem
import app.ui.theme.Spacing

class FriendsListContent : (LazyListScope) -> Unit {
    private val friends: ArrayList<FriendItem>
    private val offlineFriends: ArrayList<FriendItem>
    private val listState: State<Any>
    private val selectedIds: HashSet<String>
    private val enabled: Boolean
    private val pendingRequest: MutableState<FriendItem?>
    private val pendingDialog: MutableState<FriendItem?>
    private val context: Context

    constructor(
        friends: ArrayList<FriendItem>,
        offlineFriends: ArrayList<FriendItem>,
        listState: State<Any>,
        selectedIds: HashSet<String>,
        enabled: Boolean,
        pendingRequest: MutableState<FriendItem?>,
        pendingDialog: MutableState<FriendItem?>,
        context: Context,
    ) : super() {
        this.friends = friends
        this.offlineFriends = offlineFriends
        this.listState = listState
        this.selectedIds = selectedIds
        this.enabled = enabled
        this.pendingRequest = pendingRequest
        this.pendingDialog = pendingDialog
        this.context = context
    }

    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyListScope) {
        // Holds the online row count so that offline positions carry on after it. It stays 0 when
        // the online list is empty, and offline positions then start at 0.
        var friendCount = 0
        val friendList = friends
        val onRequestSent = pendingRequest
        val onRemoveFriend = pendingDialog
        if (friendList.isNotEmpty()) {
            scope.item("hdr_online") { SectionHeader("ONLINE · ${friendList.size}") }
            val size = friendList.size
            scope.items(size, keyAtIndex(friendList), itemTypeAtIndex(friendList)) { i ->
                val friend = friendList[i]
                // animateItemPlacement follows rows by their keys, so the keys from keyAtIndex let
                // rows animate when the order changes.
                val itemModifier = Modifier.animateItemPlacement()
                FriendCard(
                    friend = friend,
                    listState = listState,
                    onOfferUndoReject = SetValueAction(friend, pendingRequest, 2),
                    onChallenge = SetValueAction(friend, pendingDialog, 3),
                    modifier = enterOnce(
                        itemModifier,
                        "on_${friend.id}",
                        friendList.indexOf(friend),
                        selectedIds,
                        enabled
                    )
                )
            }
            // Offline rows read this later, when they compose, as the offset for their positions.
            friendCount = size
        }
        val offlineList = offlineFriends
        if (offlineList.isNotEmpty()) {
            scope.item("hdr_offline") { SectionHeader("OFFLINE · ${offlineList.size}") }
            val size2 = offlineList.size
            scope.items(
                size2,
                keyAtIndex(offlineList),
                itemTypeAtIndex(offlineList)
            ) { i2 ->
                val friend = offlineList[i2]
                // remember keyed on the friend keeps the same callback objects across
                // recompositions of a row and makes new ones only when the row's friend changes.
                val onOfferUndoReject = remember(friend) { SetValueAction(friend, onRequestSent, 2) }
                val onChallenge = remember(friend) { SetValueAction(friend, onRemoveFriend, 3) }
                val itemModifier2 = Modifier.animateItemPlacement()
                // With 3 online friends, the second offline friend gets position 3 + 1 = 4. The
                // off_ prefix keeps its key from clashing with the on_ key of the same id.
                FriendCard(
                    friend = friend,
                    listState = listState,
                    onOfferUndoReject = onOfferUndoReject,
                    onChallenge = onChallenge,
                    modifier = enterOnce(
                        itemModifier2,
                        "off_${friend.id}",
                        friendCount + offlineList.indexOf(friend),
                        selectedIds,
                        enabled
                    )
                )
            }
        }
        // The fixed key wa keeps the invite card's identity across list changes, and the share
        // call uses the context captured at construction.
        scope.item("wa") { WhatsAppInviteCard({ shareAppInvite(context) }, Modifier.padding(top = Spacing.sectionTop)) }
        // The spacer is added without a key, so the list identifies it by position.
        scope.item { BottomSpacerLambda.Instance(this) }
    }
}
