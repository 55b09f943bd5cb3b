/*
 * Dispatches on a kind code to one of four handlers, each casting the five captured values and the
 * single input to the types it needs. Kind 0 routes a friend into one of three states. Kind 1
 * fills a lazy list with chips and cells. Kind 2 registers a result callback and returns a dispose
 * action. Any other kind adds a back-stack entry together with the entries saved before it. Values
 * of the wrong type make the casts throw.
 */
package app.friends

import android.os.Bundle
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.zalritec.khelwala.core.model.GameType
import kotlin.jvm.internal.Ref

/**
 * Lambda shared by several call sites; [kind] selects which behaviour runs
 * and how the captured values are read.
 */
class ScreenContentLambda : (Any) -> Any {

    private val kind: Int
    private val first: Any?
    private val second: Any?
    private val third: Any?
    private val fourth: Any?
    private val fifth: Any?

    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int,
    ) : super() {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Only the kind 2 handler returns a value the caller can use; the others return Unit.
     */
    override fun invoke(input: Any): Any {
        return when (kind) {
            0 -> invokeCase0(input)
            1 -> invokeCase1(input)
            2 -> invokeCase2(input)
            else -> invokeCase3(input)
        }
    }

    private fun invokeCase0(input: Any) {
        val action = input as ActionKind
        val friendScope = second as MutableState<Any?>
        // The second state is cleared before the friend is stored, and an ordinal above 2 only
        // clears it.
        friendScope.value = null
        val friend = first as FriendItem
        when (action.ordinal) {
            0 -> (third as MutableState<FriendItem>).value = friend
            1 -> (fourth as MutableState<FriendItem>).value = friend
            2 -> (fifth as MutableState<FriendItem>).value = friend
        }
    }

    private fun invokeCase1(input: Any) {
        val facade = input as LazyListScope
        val callback2 = second as ResultFilter
        val callback3 = third as Function1<Any?, Unit>
        // The chips use the fixed keys won, lost, sep and all. The keys made for the list cells
        // must differ from these, because a lazy list rejects duplicate keys.
        facade.item("won", null, FilterChipItem(0, callback2, callback3))
        facade.item("lost", null, FilterChipItem(1, callback2, callback3))
        facade.item(key = "sep", contentType = null, content = FilterRowSingletons.separator)
        val targetIndex = fourth as GameType
        val callback6 = fifth as Function1<Any?, Unit>
        facade.item(key = "all", contentType = null, content = ChipAllItem(2, targetIndex, callback6))
        val chessGames = first as List<Any>
        facade.items(
            count = chessGames.size,
            key = ListIndexLambda(chessGames, 2),
            contentType = ListIndexLambda(chessGames, 3),
            itemContent = ChessCell(2, targetIndex, callback6, chessGames)
        )
    }

    private fun invokeCase2(input: Any): Any {
        val effectScope = input as DisposableEffectScope
        val resultState = fifth as State<Any?>
        val cancellable = Cancellable(resultState, 10)
        val contract = fourth as ResultContract
        val registry = second as HasRegistry
        val key = third as String
        // Registration takes the key, contract and callback, and its result becomes the holder's
        // launcher. The DisposeAction returned below is the effect's dispose result.
        val result = registry.register(key, contract, cancellable)
        val launcherHolder = first as LauncherHolder
        launcherHolder.launcher = result
        return DisposeAction(launcherHolder, 1)
    }

    private fun invokeCase3(input: Any) {
        val facade = input as NavBackStackEntry
        val didRemoveState = first as Ref.BooleanRef
        // The flag is set even when the entry is not in the queue.
        didRemoveState.element = true
        val backQueue = second as ArrayList<NavBackStackEntry>
        // The saved list runs from the IntRef start up to and including the found entry, and the
        // start then moves past it. With start 0 and the entry at index 2, subList(0, 3) covers
        // indices 0 to 2 and the start becomes 3.
        val entryIndex = backQueue.indexOf(facade)
        val savedState: List<NavBackStackEntry>
        if (entryIndex != -1) {
            val indices = third as Ref.IntRef
            val startIndex = indices.element
            val endIndex = entryIndex + 1
            savedState = backQueue.subList(startIndex, endIndex)
            indices.element = endIndex
        } else {
            // An entry missing from the queue gets an empty saved list and leaves the start index
            // unchanged.
            savedState = emptyList()
        }
        val navGraph = fourth as NavHostState
        navGraph.addEntryToBackStack(
            facade.destination,
            fifth as Bundle?,
            facade,
            savedState
        )
    }
}
