package app.game

import app.dispatch.TaskRunner
import app.ralsatra.RalsatraActivityTask
import app.ralsatra.RalsatraBodies
import app.ralsatra.RalsatraScreen
import app.ralsatra.TouchMode
import app.ralsatra.strikerRadius
import app.ralsatra.visible
import com.badlogic.gdx.Gdx
import app.ui.DialogAction as ErrorDialogAction
import app.ui.ExitDialogButton
import app.ui.SettingsAction
import kotlin.math.hypot

/*
 * InputHandler's kind 1, the carrom screen ([RalsatraScreen]): taps are hit-tested top-down in the screen's y-up
 * coordinates (the error dialog, the exit question, the settings popup, the top bar's icons); on the local player's
 * turn a touch on the power bar slides the striker along it, a touch on the striker slides it (sideways) or pulls it
 * back to aim (any other way), and a touch elsewhere on the board slides it to the touch; releasing an aimed pull
 * shoots (TaskRunner kind 9 hands the shot to the session).
 */

internal fun carromBack(screen: RalsatraScreen): Boolean {
    if (screen.finishing) screen.finishing = false else screen.finishGame()
    return true
}

internal fun carromTouchDown(screen: RalsatraScreen, x: Float, y: Float): Boolean {
    Gdx.graphics.requestRendering()
    val activity = screen.activity
    if (screen.errorDialog.visible) {
        if (screen.errorDialog.buttonAt(x, y) != ErrorDialogAction.NONE) RalsatraActivityTask(activity, 3).run()
        return true
    }
    if (screen.finishing) {
        when (screen.exitDialog.buttonAt(x, y)) {
            ExitDialogButton.LEAVE -> RalsatraActivityTask(activity, 3).run()
            ExitDialogButton.STAY -> screen.finishing = false
            else -> {}
        }
        return true
    }
    if (screen.settings.visible) {
        if (screen.settings.handleTouch(x, y) == SettingsAction.CLOSE) screen.settings.visible = false
        return true
    }
    if (screen.topBar.hitsRightIcon(x, y)) {
        screen.feedback.onButtonClick()
        screen.settings.visible = true
        return true
    }
    if (screen.topBar.hitsLeftIcon(x, y)) return carromBack(screen)
    if (screen.loading.visible || !screen.stateFlow.value.isAiReady()) return false

    val layout = screen.layout
    screen.touchDownX = x
    screen.touchDownY = y
    val bar = 10f * layout.unit
    val board = screen.board
    val onStriker = !board.cornerX.isNaN() && run {
        layout.toScreenCoords(screen.outPosition, board.cornerX, board.cornerY)
        hypot(x - screen.outPosition[0], y - screen.outPosition[1]) <= (RalsatraBodies.strikerRadius / 65536f + 15f) * layout.scale
    }
    when {
        x in layout.startX - bar * 2..layout.endX + bar * 2 && y in layout.topEdge - bar * 2..layout.topEdge + bar * 2 -> {
            screen.aimMode = TouchMode.SLIDE_BOARD
            screen.updateTouchInput(x, y)
        }
        onStriker -> screen.aimMode = TouchMode.UNDECIDED
        else -> {
            screen.aimMode = TouchMode.SLIDE_AREA
            screen.updateTouchInput(x, y)
        }
    }
    return true
}

internal fun carromTouchDragged(screen: RalsatraScreen, x: Float, y: Float): Boolean {
    if (screen.aimMode == TouchMode.NONE) return false
    screen.updateTouchInput(x, y)
    Gdx.graphics.requestRendering()
    return true
}

internal fun carromTouchUp(screen: RalsatraScreen, x: Float, y: Float): Boolean {
    val mode = screen.aimMode
    if (mode == TouchMode.NONE) return false
    if (mode == TouchMode.AIM) screen.updateAim(x, y)
    val shot = screen.aimShot
    if (mode == TouchMode.AIM && shot != null && screen.stateFlow.value.isAiReady()) {
        // The striker springs back from where it was pulled to.
        screen.shakeStart = System.nanoTime() / 1_000_000L
        screen.shakeAmountX = screen.aimOffsetX
        screen.shakeAmountY = screen.aimOffsetY
        screen.activity.runOnUiThread(TaskRunner(9, screen.activity, shot))
    }
    screen.aimMode = TouchMode.NONE
    screen.aimShot = null
    screen.aimOffsetX = 0f
    screen.aimOffsetY = 0f
    screen.pendingPower = -1
    return true
}
