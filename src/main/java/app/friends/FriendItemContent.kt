/*
 * Supplies the body of a list item as a four-argument function whose branch is chosen by opcode: 0
 * draws a friend card, 1 draws an incoming request card, and any other value draws a game filter
 * pill. Each branch takes the item from items at the index given as the second argument and uses
 * the composer passed as the third. The two captured values change meaning by branch: for 0 and 1
 * they are the view model and a friend-state holder, otherwise they are the current selection and
 * the selection callback.
 */
package app.friends

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.helpers.gameTypeIconRes
import app.helpers.gameTypeLabelRes
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import feature.history.ui.FilterPill
import feature.history.ui.accentColor

@OptIn(ExperimentalFoundationApi::class)
class FriendItemContent(
    private val opcode: Int,
    private val firstCapture: Any?,
    private val secondCapture: Any?,
    private val items: List<*>
) : (Any?, Any?, Any?, Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        when (opcode) {
            0 -> {
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                val friend = items[index] as Friend2
                val model = firstCapture as FriendsViewModel
                val friends = secondCapture as State<FriendState>
                val onRemove = { model.unfriend(friend) }
                // The card is shown as removing only while removingFriendId in the current state
                // equals this friend's id.
                FriendCard(
                    friend,
                    onRemove,
                    friends.value.removingFriendId == friend.id,
                    composer,
                    0
                )
            }
            1 -> {
                val scope = p1 as LazyItemScope
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                val request = items[index] as FriendRequest2
                val model = firstCapture as FriendsViewModel
                val friends = secondCapture as State<FriendState>
                val onAccept = { model.acceptRequest(request) }
                val onReject = { model.rejectRequest(request) }
                // Busy state comes from membership in a set of ids, so several requests can be
                // processing at the same time.
                val processing = request.id in friends.value.processingRequestIds
                // animateItemPlacement is only available inside LazyItemScope, which is why p1 is
                // cast and used through with; the card animates when its position in the list
                // changes.
                val animatedModifier = with(scope) { Modifier.animateItemPlacement() }
                FriendRequestCard(
                    request,
                    onAccept,
                    onReject,
                    processing,
                    animatedModifier,
                    composer,
                    0
                )
            }
            else -> {
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                val game = items[index] as GameType
                val label = stringResource(gameTypeLabelRes(game), composer, 0)
                // A null selection equals no game, so then no pill is selected.
                val selectedGame = firstCapture as GameType?
                val selected = selectedGame == game
                val accent = game.accentColor()
                val iconRes = gameTypeIconRes(game)
                val onSelectGame = secondCapture as (GameType) -> Unit
                // Remembers the click handler for this (callback, selection, game) combination
                composer.startReplaceableGroup(1755689723)
                // The stored click lambda is rebuilt when the callback, the selection or the game
                // differs from the last composition, or when nothing has been stored yet.
                val invalid = composer.changed(onSelectGame) or composer.changed(selectedGame) or composer.changed(game)
                var remembered = composer.rememberedValue()
                if (invalid || remembered === Composer.Empty) {
                    remembered = { onSelectGame(game) }
                    composer.updateRememberedValue(remembered)
                }
                val onClick = remembered as () -> Unit
                // The start and end group calls must stay paired around the remembered-value read
                // and write, or the composer's slots fall out of step.
                composer.endReplaceableGroup()
                FilterPill(
                    label,
                    selected,
                    accent,
                    onClick,
                    iconRes,
                    composer,
                    0,
                    0
                )
            }
        }
    }
}
