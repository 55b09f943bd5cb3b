/*
 * Draws one friend card in a lazy list, looking the friend up by index and wiring press and hover
 * state holders into FriendCard.
 */
package app.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class LazyFriendItem(
    val items: ArrayList<Friend2>,
    val selected: State<String>,
    val allItems: ArrayList<Friend2>,
    val expandedIds: HashSet<String>,
    val isEnabled: Boolean,
    val pressedState: MutableState<String>,
    val hoverState: MutableState<String>,
) {
    /**
     * The LazyItemScope context is required by animateItemPlacement.
     */
    context(LazyItemScope)
    @Composable
    fun Content(it: Int) {
        val friend = items[it]
        // These are remembered per friend, so the actions survive recomposition until the row
        // shows another friend.
        val pressAction = remember(friend) { SetValueAction(friend, pressedState, 0) }
        val hoverAction = remember(friend) { SetValueAction(friend, hoverState, 1) }
        // enterOnce receives the friend's position in allItems, which is -1 if absent.
        FriendCard(
            friend, selected, pressAction, hoverAction, modifier = Modifier
                .animateItemPlacement()
                .enterOnce(
                    "on_${friend.id}", allItems.indexOf(friend), expandedIds, isEnabled
                )
        )
    }
}
