package app.games

import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import kotlinx.coroutines.launch
import mind.ui.DuelController
import mind.ui.GameSeatLabelProvider
import mind.ui.MindUi
import mind.ui.setupMindGame

/**
 * A result card's Play again ([kind] 1: the mind duel's). Online ([online]) it leaves the room and asks the route
 * for a new room of the same game ([newGame]: game, online); offline a new duel starts in place: against the same
 * bot, or between the same two players.
 */
class PlayAgainAction(
    private val online: Boolean,
    private val session: DuelController,
    private val newGame: GameSeatLabelProvider,
    private val model: MindViewModel,
    private val state: State<*>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val game = (state.value as MindUi).game
        if (online) {
            session.reset()
            newGame(game, true)
            return
        }
        session.onReset()
        val bot = model.bot
        if (bot != null) model.switchBot(bot) else model.viewModelScope.launch { setupMindGame(model) }
    }
}
