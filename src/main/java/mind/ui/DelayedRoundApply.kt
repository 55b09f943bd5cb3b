package mind.ui

import game.Round

/**
 * Waits 700 ms, then applies [round] only if we're still in the `PLAYING` phase.
 */
internal suspend fun delayedRoundApply(viewModel: GameSessionClient, round: Round) {
    kotlinx.coroutines.delay(700L)
    // A round arriving as the game ends or fails within 700 ms is dropped.
    if (viewModel._state.value.phase == DuelPhase.PLAYING) viewModel.startGame(round)
}
