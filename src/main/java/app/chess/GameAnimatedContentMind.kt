// GameAnimatedContent's Mind variant (its second constructor and the Mind result panel), moved out of
// GameAnimatedContent.kt until mind/ is in the build (out-of-build.txt); that step takes it back.
package app.chess

import app.games.PlayAgainAction
import app.mind.MindFeedback
import app.mind.MindFeedbackAction
import app.mind.MindResultPanel
import mind.ui.MindUiState
import game.BotRoster
import app.navigation.AppController
import app.navigation.GameSeatLabelProvider
import com.zalritec.khelwala.feature.games.mind.MindViewModel

        // Only the second constructor sets variant 1, so here owner is the MindViewModel and
        // controller a MindFeedback.
        val model = owner as MindViewModel
        val bot = model.bot
        MindResultPanel(
            state = state.value as MindUiState,
            bot = bot,
            peerName = bot?.let(model::displayName),
            // Bots after the current one, wrapping around, up to four.
            opponents = model.bot?.let { selected ->
                val bots = BotRoster.BOTS
                // Example: with six bots and the selected one at index 2, the order is indices 3,
                // 4, 5, 0, 1 before filtering. The selected bot must be in BOTS, since indexOf
                // gives -1 otherwise and take(-1) throws.
                val selectedIndex = bots.indexOf(selected)
                bots
                    .drop(selectedIndex + 1)
                    .plus(bots.take(selectedIndex))
                    .filter { model.isTierUnlocked(it.tier) }
                    .take(4)
            } ?: emptyList(),
            displayName = model::displayName,
            onPlayAgain = PlayAgainAction(
                enabled,
                controller as MindFeedback,
                viewModel as GameSeatLabelProvider,
                model,
                state,
                1,
            ),
            onSwitchBot = model::switchBot,
            onNextInTier = MindFeedbackAction(
                controller as MindFeedback,
                onAction,
                0,
            ),
        )
    }

    constructor(
        owner: MindViewModel,
        state: State<*>,
        enabled: Boolean,
        controller: MindFeedback,
        viewModel: GameSeatLabelProvider,
        onAction: () -> Unit,
    ) {
        variant = 1
        this.owner = owner
        this.state = state
        this.enabled = enabled
        this.controller = controller
        this.viewModel = viewModel
        this.onAction = onAction
    }
