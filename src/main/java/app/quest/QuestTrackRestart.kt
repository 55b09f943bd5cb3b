/*
 * Captures a quest, tile size and click handler so that a later invocation renders QuestTrack with
 * them as a parameterless composable.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.zalritec.khelwala.core.model.GameType

class QuestTrackRestart(
    private val quest: StarterQuestState2,
    private val itemSize: Dp,
    private val onStepClick: (GameType) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = QuestTrack(quest, itemSize, onStepClick)
}
