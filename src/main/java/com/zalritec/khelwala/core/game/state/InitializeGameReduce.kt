/*
 * Reducer that stores the room, the local player's id and position, and moves the game to WAITING;
 * other fields are kept.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

class InitializeGameReduce(
	private val roomId: String,
	private val localPlayerId: String,
	private val localPlayerPosition: Int,
) : (SimpleContext<GameState>) -> GameState {
	override fun invoke(context : SimpleContext<GameState>) = context.state.copy(
		roomId = roomId,
		localPlayerId = localPlayerId,
		localPlayerPosition = localPlayerPosition,
		phase = GamePhase.WAITING
	)
}
