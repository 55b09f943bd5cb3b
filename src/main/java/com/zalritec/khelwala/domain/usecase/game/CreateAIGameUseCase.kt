/*
 * Hands creating an AI game, and observing the current one, to the game repository.
 */
package com.zalritec.khelwala.domain.usecase.game

import com.zalritec.khelwala.domain.repository.GameRepository

class CreateAIGameUseCase(
    private val gameRepository: GameRepository
) {
    suspend operator fun invoke() = gameRepository.createAIGame()

    fun observeAIGame() = gameRepository.getCurrentAIGame()
}
