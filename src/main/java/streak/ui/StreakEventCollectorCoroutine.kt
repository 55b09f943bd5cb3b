/*
 * Suspends while collecting the view model's event flow, handing each event to a
 * StreakEventCollector that shares the offsets map, context and burst state. It returns only when
 * the flow completes or the coroutine ends.
 */
package streak.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.quest.Burst
import com.zalritec.khelwala.feature.home.streak.StreakViewModel

internal suspend fun StreakEventCollectorCoroutine(
    viewModel: StreakViewModel,
    pendingOffsets: MutableMap<String, Offset>,
    context: Context,
    uiState: MutableState<Burst?>
) {
    viewModel.eventsFlow.collect(StreakEventCollector(pendingOffsets, context, uiState))
}
