/*
 * Runs one of three game actions chosen by kind. Kind 0 turns off dice rolling, but only while
 * rollLocked is set and rolling is allowed. Kind 1 finishes the countdown. Any other value closes
 * settings and shows the exit dialog.
 */
package app.game

import app.ui.isOpen
import com.zalritec.khelwala.core.game.state.currentState

class GameActionHandler(private val kind: Int, private val viewModel: LudoGame) : () -> Unit {

	override fun invoke() {
		when (kind) {
			0 -> {
				if (viewModel.rollLocked && viewModel.stateManager.currentState.canRollDice) {
					viewModel.stateManager.setCanRollDice(false)
				}
			}
			1 -> viewModel.stateManager.finishCountdown()
			else -> {
				viewModel.settingsMenu.isOpen = false
				viewModel.stateManager.showExitDialog(true)
			}
		}
	}
}
