/*
 * Routes libGDX input to one of three game screens chosen by kind, turning touch coordinates into
 * the screens' y-up space and BACK presses into each screen's exit path. Only carrom (kind 1)
 * receives drags and releases; Ludo and snakes react to touchDown alone. Ludo and snakes taps go
 * through the same fixed order of layers, and any open layer consumes the tap so nothing beneath
 * it reacts.
 */
package app.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.zalritec.khelwala.core.game.state.GamePhase
import app.ui.DialogAction as ErrorDialogAction
import app.ui.ExitDialogButton
import app.ui.SettingsAction
import app.ralsatra.RalsatraScreen
import app.game.screen.GameScreen
import app.game.screen.SnakesActivityRunnable

/**
 * The game screens' touch and BACK handling, [kind] choosing the screen: 0 is Ludo's [LudoGame], 1 carrom's
 * [RalsatraScreen] (CarromInput.kt), 2 snakes' [GameScreen]. Taps are
 * hit-tested top-down in the screens' y-up coordinates: the error dialog, the exit dialog, the settings
 * popup, the top bar's icons, then (on the local player's turn) the dice and the movable pawns.
 */
class InputHandler(private val screen: Any, private val kind: Int) : InputAdapter() {

    /**
     * Any key other than BACK returns false, leaving it to other processors; for carrom the result
     * comes from carromBack.
     */
    override fun keyDown(keycode: Int): Boolean {
        if (keycode != Input.Keys.BACK) return false
        return when (kind) {
            0 -> {
                (screen as LudoGame).onBackRequested()
                true
            }
            1 -> carromBack(screen as RalsatraScreen)
            2 -> {
                (screen as GameScreen).requestExit()
                true
            }
            else -> false
        }
    }

    /**
     * screenY counts down from the top, so subtracting it from the screen height gives y-up, for
     * example height 1920 and screenY 100 give y 1820.
     */
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = when (kind) {
        0 -> ludoTouch(screen as LudoGame, screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        1 -> carromTouchDown(screen as RalsatraScreen, screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        2 -> snakesTouch(screen as GameScreen, screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        else -> false
    }

    /**
     * Only carrom uses drags and releases; the other kinds return false so the event stays
     * unhandled.
     */
    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean = when (kind) {
        1 -> carromTouchDragged(screen as RalsatraScreen, screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        else -> false
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = when (kind) {
        1 -> carromTouchUp(screen as RalsatraScreen, screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        else -> false
    }

    private fun ludoTouch(game: LudoGame, x: Float, y: Float): Boolean {
        val stateManager = game.stateManager
        // While the state manager refuses touches, the tap is still reported as handled, so it
        // does nothing and reaches no other processor.
        if (!stateManager.canProcessTouch()) return true
        stateManager.updateLastTouchTime(System.currentTimeMillis())
        val state = stateManager.getCurrentState()
        // Asks for a frame so the tap's effect is drawn even when rendering is not continuous.
        Gdx.graphics.requestRendering()

        // Each open layer returns true even when the tap misses its buttons, so the tap never
        // falls through to the board below.
        if (game.errorDialog.visible) {
            when (game.errorDialog.buttonAt(x, y)) {
                // TRY_AGAIN hides the dialog and calls onTurnStart again.
                ErrorDialogAction.TRY_AGAIN -> {
                    game.errorDialog.visible = false
                    game.onTurnStart?.invoke()
                }
                ErrorDialogAction.GO_HOME -> game.onExitConfirm?.invoke()
                else -> {}
            }
            return true
        }
        if (state.showExitDialog) {
            when (game.exitConfirmDialog.buttonAt(x, y)) {
                ExitDialogButton.LEAVE -> {
                    stateManager.showExitDialog(false)
                    game.onExitConfirm?.invoke()
                }
                ExitDialogButton.STAY -> stateManager.showExitDialog(false)
                else -> {}
            }
            return true
        }
        if (game.settingsMenu.visible) {
            if (game.settingsMenu.handleTouch(x, y) == SettingsAction.CLOSE) game.settingsMenu.visible = false
            return true
        }
        if (game.topBarRenderer.hitsRightIcon(x, y)) {
            game.gameSounds?.onButtonClick()
            game.settingsMenu.visible = true
            return true
        }
        if (game.topBarRenderer.hitsLeftIcon(x, y)) {
            game.onBackRequested()
            return true
        }
        // Board taps count only for an interactive game in the PLAYING phase on the local player's
        // turn; otherwise false leaves the touch unhandled.
        if (!game.interactive || state.phase != GamePhase.PLAYING || !state.isMyTurn) return false

        // The dice is hit-tested before the pawns and ignored while rollLocked is set.
        if (state.canRollDiceComputed && !game.rollLocked && game.diceRenderer.contains(x, y)) {
            game.gameSounds?.onDiceRoll()
            game.onDiceRoll?.invoke()
            return true
        }
        // No pawn is picked while moving is not allowed or a pawn is still animating.
        if (!state.canMove || game.animatingPawn != null) return false
        // The third value of boardBounds serves as the pick radius.
        val cell = game.boardRenderer.boardBounds().third
        // The nearest movable pawn within one cell of the tap.
        val picked = state.movablePawns.mapNotNull { state.getPawn(it) }
            .map { pawn ->
                val (px, py) = game.boardRenderer.gridToScreen(pawn.gridX, pawn.gridY)
                // Squared distances are compared with cell squared, which avoids a square root:
                // with cell 60, a pawn 40 px right and 30 px up gives 2500, within 3600, while one
                // 50 px right and 50 px up gives 5000 and is skipped.
                pawn to ((px - x) * (px - x) + (py - y) * (py - y))
            }
            .filter { it.second <= cell * cell }
            .minByOrNull { it.second }?.first ?: return false
        // The pawn is selected in the state before onPawnMove runs.
        stateManager.selectPawn(picked.id)
        game.onPawnMove?.invoke()
        return true
    }

    /** Snakes ([GameScreen]): the dialogs, the top bar, then the dice on a local person's turn, which rolls. */
    private fun snakesTouch(game: GameScreen, x: Float, y: Float): Boolean {
        val activity = game.activity
        Gdx.graphics.requestRendering()
        if (game.errorDialog.visible) {
            // Any button of the error dialog runs the kind-4 action.
            if (game.errorDialog.buttonAt(x, y) != ErrorDialogAction.NONE) SnakesActivityRunnable(activity, 4).run()
            return true
        }
        if (game.exitShown) {
            when (game.exitDialog.buttonAt(x, y)) {
                ExitDialogButton.LEAVE -> {
                    game.exitShown = false
                    // LEAVE leaves the session first, then runs the same kind-4 action as the
                    // error dialog.
                    activity.session.leave()
                    SnakesActivityRunnable(activity, 4).run()
                }
                ExitDialogButton.STAY -> game.exitShown = false
                else -> {}
            }
            return true
        }
        if (game.settings.visible) {
            if (game.settings.handleTouch(x, y) == SettingsAction.CLOSE) game.settings.visible = false
            return true
        }
        if (game.topBar.hitsRightIcon(x, y)) {
            game.sound.onButtonClick()
            game.settings.visible = true
            return true
        }
        if (game.topBar.hitsLeftIcon(x, y)) {
            game.requestExit()
            return true
        }
        // Without a current state the tap is left unhandled.
        val state = game.currentState ?: return false
        val ui = game.gameStateSource.value
        // The dice answers only once the local countdown has expired.
        if (state.phase != GamePhase.PLAYING || !state.isMyTurn || !ui.isLocalCountdownExpired()) return false
        if (!game.dice.contains(x, y)) return false
        // A dice tap runs the kind-0 action.
        SnakesActivityRunnable(activity, 0).run()
        return true
    }
}
