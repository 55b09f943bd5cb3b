/*
 * Passes every state the state manager emits to one collector, and cancels an unfinished emit when
 * a newer state arrives.
 */
package app.game

import kotlinx.coroutines.flow.collectLatest

class GameStateWatcher(private val viewModel: LudoGame) {

	suspend fun run() =
		viewModel.stateManager.state.collectLatest(GameStateCollector(viewModel)::emit)
}
