package app.ui.actions

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import app.tictactoe.Session
import app.tictactoe.TttState

/**
 * The tic-tac-toe board's taps, moved out of app/account/screen's StateReducer (kinds 5 and 6, built with the
 * same fields) while the rest of it waits for its parts. Kind 5 maps a tap in the board's pointer scope
 * [first] to a cell, which [third] gets when it is playable in the state [second]; kind 6 marks the guide as
 * done (the flag [third], kept in the context [first]'s preferences) and plays the cell on the session [second].
 */
@Suppress("UNCHECKED_CAST")
class ContextAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = when (kind) {
        5 -> {
            // Maps the tap position to a cell of the 3x3 board.
            val offset = input as Offset
            val scope = first as PointerInputScope
            // Each third of the height is one row. On a 300x300 area, a tap at y=250, x=40 gives
            // row 2 and col 0, so index 6. coerceIn keeps taps on or past the edge within 0..2.
            val row = (offset.y / (scope.size.height / 3f)).toInt().coerceIn(0, 2)
            val col = (offset.x / (scope.size.width / 3f)).toInt().coerceIn(0, 2)
            val index = row * 3 + col
            if ((second as TttState).isCellPlayable(index)) {
                (third as (Int) -> Unit)(index)
            }
            Unit
        }

        6 -> {
            val cell = input as Int
            val state = third as MutableState<Boolean>
            // The guide flag is written only while the state is still false. Later moves skip the
            // preference write.
            if (!state.value) {
                state.value = true
                (first as Context).getSharedPreferences("kw_game_guide", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("ttt_guide_done", true)
                    .apply()
            }
            (second as Session).onCellSelected(cell)
        }

        else -> Unit
    }
}
