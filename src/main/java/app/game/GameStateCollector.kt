/*
 * Compares each new game state with the one stored before it, and fires sounds, haptics,
 * particles, floating texts, highlights and popups for whatever changed. This feedback runs only
 * when gameSounds is set; without it, the state is still recorded. Several one-shot pending flags
 * are cleared through the state manager right after their text appears. The new state becomes
 * previousState only at the very end, so each transition is handled once per emitted value.
 */
package app.game

import app.effects2.size
import app.effects2.obtain
import app.effects2.spawnFloatingText
import app.effects2.pawnHighlights
import app.effects2.animationTime
import app.render.getBoardGeometry
import app.audio.play
import app.ui.getCenter
import app.audio.FeedbackEvent
import app.effects2.GameEffectsSystem
import app.effects2.PawnHighlight
import app.effects2.ParticleType
import app.effects2.PopupRequest
import com.badlogic.gdx.Gdx
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState

class GameStateCollector(private val viewModel: LudoGame) {

	suspend fun emit(newState: GameState) {
		val state = viewModel.previousState
		val s = viewModel.gameSounds
		if (s != null) {
			if (state.phase != newState.phase) when (newState.phase) {
				GamePhase.COUNTDOWN -> {
					// Seeds lastRollState with the starting countdown, so the tick check below
					// stays silent for that first value.
					viewModel.lastRollState = newState.countdown
				}
				GamePhase.PLAYING -> {
					s.onGameStart()
					if (!viewModel.showRollHint) {
						viewModel.showRollHint = true
						viewModel.rollHintTime = 0f
					}
				}
				GamePhase.FINISHED -> {

					val me = newState.getPlayer(newState.localPlayerId)
					if (me?.finishPosition == 1) s.onWin() else s.onLose()
					// resultsPopupDismissed makes the callback fire at most once, even if FINISHED
					// is entered again.
					if (viewModel.resultCallback != null && !viewModel.resultsPopupDismissed) {
						viewModel.resultsPopupDismissed = true
						viewModel.resultCallback?.invoke(newState)
					}
				}
				else -> {}
			}
			if (newState.phase == GamePhase.COUNTDOWN) {
				val countdown = newState.countdown
				// Ticks only when the value has changed and is positive, so reaching 0 makes no
				// sound.
				if (countdown != viewModel.lastRollState && countdown > 0) {
					s.onCountdownTick()
					viewModel.lastRollState = countdown
				}
			}
			val currentPlayer = newState.playerByPosition[newState.currentTurn]
			if (state.currentTurn != newState.currentTurn) {
				if (newState.isMyTurn && (currentPlayer == null || !currentPlayer.isAI)) {
					// The turn-start sound is keyed on timerResetCounter, so a turn change that
					// carries the same counter value plays nothing.
					if (newState.timerResetCounter != viewModel.lastSelectedPawnId) {
						viewModel.lastSelectedPawnId = newState.timerResetCounter
						s.onTurnStart()
					}
				}
			}
			val wasRolling = state.diceAnimation?.isRolling == true
			val isRolling = newState.diceAnimation?.isRolling == true
			if (!wasRolling && isRolling) s.onSelect()
			// unusedCounter holds the highest home count seen so far. A rise, such as from 2 to 3,
			// triggers one celebration, and a drop never lowers the counter.
			if (newState.pawns.isNotEmpty()) {
				val home = newState.pawns.count { it.isHome }
				if (home > viewModel.unusedCounter) {

					viewModel.unusedCounter = home
					if (s.isSoundEnabled) s.soundBank.play(FeedbackEvent.PAWN_HOME)
					if (s.hapticsEnabled) s.haptics.vibratePawnHome()
					val (rx, ry, rcell) = viewModel.boardRenderer.getBoardGeometry()
					// This is the centre of the cell at column and row 7 from the board origin;
					// with rx 0 and rcell 40 it gives 300.
					val hx = rx + (7 * rcell) + (rcell / 2)
					val hy = ry + (7 * rcell) + (rcell / 2)
					// Ring of star particles bursting out of the home square
					val effects = viewModel.gameEffectsSystem
					// Particles are added under the effects lock, and when obtain returns null
					// that ray is skipped.
					synchronized(effects.lock) {
						for (ix in 0 until 8) {
							val particle = effects.particlePool.obtain()
							if (particle != null) {
								val speed = (60f * Math.random()).toFloat() + 80f
								particle.x = hx
								particle.y = hy
								// Spreads the 8 particles evenly, 45 degrees apart, each with a
								// speed from 80 up to 140 and 100 added to vy.
								val angle = (ix.toFloat() / 8 * 3.1415927f * 2).toDouble()
								particle.vx = Math.cos(angle).toFloat() * speed
								particle.vy = Math.sin(angle).toFloat() * speed + 100f
								particle.size = 0.12f * rcell
								particle.life = 0.8f
								particle.maxLife = 0.8f
								particle.color = GameEffectsSystem.HOME_PARTICLE_COLOR
								particle.type = ParticleType.STAR
								effects.particles.add(particle)
							}
						}
					}
					viewModel.gameEffectsSystem.spawnFloatingText(hx, hy + rcell * 0.5f, "HOME! +56", GameColors.yellow, 4.5f, true)
				}
			}
			// When the movable set changes, the highlights are rebuilt from scratch, and each is
			// stamped with the current animationTime.
			if (state.movablePawns != newState.movablePawns) {
				viewModel.gameEffectsSystem.pawnHighlights.clear()
				for (i in newState.movablePawns) {
					val pawnId = i.toInt()
					val highlights = viewModel.gameEffectsSystem.pawnHighlights
					if (!highlights.containsKey(pawnId)) {
						highlights[pawnId] = PawnHighlight(pawnId, viewModel.gameEffectsSystem.animationTime)
					}
				}
			}
			// Each pending flag shows its text above the dice only on its false-to-true edge and
			// is then cleared, so the next occurrence can be seen again.
			if (!state.tripleSixPending && newState.tripleSixPending) {
				val (dcx, dcy) = viewModel.diceRenderer.getCenter()
				val ds = viewModel.diceRenderer.size
				viewModel.gameEffectsSystem.spawnFloatingText(dcx, dcy + ds * 0.8f, "Triple 6!", GameColors.salmon, 2.5f)
				viewModel.stateManager.setTripleSixPending(false)
			}
			if (!state.extraTurnPending && newState.extraTurnPending) {
				val (dcx, dcy) = viewModel.diceRenderer.getCenter()
				val ds = viewModel.diceRenderer.size
				viewModel.gameEffectsSystem.spawnFloatingText(dcx, dcy + ds * 0.8f, "Extra Turn!", GameColors.lightGreen)
				viewModel.stateManager.setExtraTurnPending(false)
			}
			if (!state.noValidMovesPending && newState.noValidMovesPending) {
				val (dcx, dcy) = viewModel.diceRenderer.getCenter()
				val ds = viewModel.diceRenderer.size
				viewModel.gameEffectsSystem.spawnFloatingText(dcx, dcy + ds * 0.8f, "No Moves!", GameColors.slate, 1f)
				viewModel.stateManager.setNoValidMovesPending(false)
			}
			if (!state.turnSkippedPending && newState.turnSkippedPending) {
				val (dcx, dcy) = viewModel.diceRenderer.getCenter()
				val ds = viewModel.diceRenderer.size
				viewModel.gameEffectsSystem.spawnFloatingText(dcx, dcy + ds * 0.8f, "Turn Skipped", GameColors.amber, 1f)
				viewModel.stateManager.setTurnSkippedPending(false)
				if (s.isSoundEnabled) {
					s.soundBank.stopClockTick()
					s.soundBank.play(FeedbackEvent.TIME_UP)
				}
			}
			// A popup is queued at the back of bounds only when it differs from the last one and
			// is not null.
			if (state.activePopup != newState.activePopup) {
				val p = newState.activePopup
				if (p != null) viewModel.popupSystem.bounds.addLast(
					PopupRequest(
						p.type, p.message, p.duration, p.data
					)
				)
			}
			// Warn when the local player's turn is about to time out
			if (newState.turnTimeRemaining <= 5 && state.turnTimeRemaining > 5) {
				if (newState.isMyTurn && s.hapticsEnabled) s.haptics.vibrateTimeWarning()
			}
		}
		viewModel.previousState = newState
		viewModel.currentState = newState
		// Asks for a redraw, which is needed when continuous rendering is off.
		Gdx.graphics.requestRendering()
	}
}
