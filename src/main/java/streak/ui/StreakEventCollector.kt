/*
 * Handles streak events one at a time. A claim becomes a burst state placed at the offset stored
 * for its key. An error shows a short toast of its message resource. Ignored events do nothing.
 */
package streak.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.quest.Burst
import kotlinx.coroutines.flow.FlowCollector
import streak.ui.Claimed as ClaimedEvent
import streak.ui.StreakEvent.IgnoredEvent

internal class StreakEventCollector(
    private val pendingOffsets: MutableMap<String, Offset>,
    private val context: Context,
    private val uiState: MutableState<Burst?>
) : FlowCollector<StreakEvent> {
    override suspend fun emit(value: StreakEvent) {
        when (value) {
            is ClaimedEvent -> {
                // Removing the offset uses it up, so each stored position serves only one burst. A
                // key with no entry places the burst at Offset.Zero.
                val center = pendingOffsets.remove(value.key) ?: Offset.Zero
                uiState.value = Burst(System.nanoTime(), center, value.xp)
            }
            is StreakError -> Toast.makeText(context, context.getString(value.message), Toast.LENGTH_SHORT).show()
            IgnoredEvent -> {}
        }
    }
}
