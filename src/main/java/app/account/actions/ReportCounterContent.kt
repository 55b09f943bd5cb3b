package app.account.actions

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors

/**
 * Content that reads [state]:
 *   mode 0: the note length as "n/500"
 *   other:  the status message, or the default text while none is set,
 *           in the error colour only when a status is set
 * [onDrag] moves the offset held in [state] by the drag amount.
 */
internal class ReportCounterContent(
    private val mode: Int,
    private val state: MutableState<out Any?>,
) {
    @Composable
    operator fun invoke() {
        when (mode) {
            // A 37-character note shows "37/500".
            0 -> Text(
                text = "${(state.value as String).length}/500",
                color = AppColors.muted)
            else -> {
                val statusRes = state.value as Int?
                Text(
                    // string resource shown while no status is set
                    text = stringResource(statusRes ?: 2131690318),
                    color = if (statusRes != null) AppColors.error else AppColors.muted)
            }
        }
    }

    fun onDrag(change: PointerInputChange, offset: Offset) {
        // Consuming the change keeps parent handlers from also acting on this drag.
        change.consume()
        @Suppress("UNCHECKED_CAST")
        val dragState = state as MutableState<Pair<Any?, Offset>?>
        // A null state stays null. Otherwise only the offset moves: (5, 5) plus a drag of (10, 0)
        // gives (15, 5).
        dragState.value = dragState.value?.let { it.copy(second = it.second + offset) }
    }
}
