package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Home's vs-computer start: makes the offline room against [playerCount] - 1 computers
 * ([createOfflineGame]), keeps it in the state and hands it to the screen to play (`NavigateToAIGame`,
 * which launchAiGame opens). Does nothing while a game is already being made.
 */
fun CreateAiGameIntent(viewModel: HomeViewModel, playerCount: Int): suspend SimpleSyntax<HomeState, HomeEvent>.() -> Unit = {
    if (!state.isCreatingAIGame) {
        reduce { HomeStateChange.StartCreatingAIGame }
        try {
            val result = viewModel.createOfflineGame(playerCount)
            reduce { ApplyAiGameResult(result) }
            postSideEffect(NavigateToAIGame(result))
        } catch (e: Throwable) {
            Logger.error(e, "createAiGame failed")
            postSideEffect(ShowError(e.message ?: "Failed to start the game"))
        } finally {
            reduce { HomeStateChange.StopCreatingAIGame }
        }
    }
}
