/*
 * Packs a StarterQuestCard call into an object that is itself a parameterless composable, so
 * invoking it later renders the card with the quest, flags, callbacks and modifier captured at
 * construction.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.game.DispatchLambda
import com.zalritec.khelwala.core.model.GameType

class QuestItemRestart(
    private val quest: StarterQuestState2,
    private val expanded: Boolean,
    private val onStepClick: (GameType) -> Unit,
    private val dispatch: DispatchLambda,
    private val enabled: Boolean,
    private val visible: Boolean,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = StarterQuestCard(quest, expanded, onStepClick, dispatch, enabled, visible, modifier)
}
