package app.ralsatra

import app.effects.ReconnectIndicator
import app.ui.CountdownOverlay
import app.ui.LoadingOverlay
import app.ui.PlayerHud
import app.ui.ThemeBackground
import app.ui.holder
import game.feedback.FeedbackManager
import haptics.VoiceState

/*
 * The libGDX overlays', the feedback's and the haptics' members under the names the carrom screen calls them by.
 */

// The seats' anchors.
val PlayerHud.left: Float get() = leftX
val PlayerHud.top: Float get() = topX
val PlayerHud.right: Float get() = rightX
val PlayerHud.bottom: Float get() = bottomX
val PlayerHud.self: Float get() = selfX

var CountdownOverlay.screenWidth: Float
    get() = width
    set(value) { width = value }
var CountdownOverlay.screenHeight: Float
    get() = height
    set(value) { height = value }

var ReconnectIndicator.screenWidth: Float
    get() = width
    set(value) { width = value }
var ReconnectIndicator.screenHeight: Float
    get() = height
    set(value) { height = value }
/** The overlay's background. */
var ReconnectIndicator.source: ThemeBackground?
    get() = holder
    set(value) { holder = value }

var LoadingOverlay.visible: Boolean
    get() = isVisible
    set(value) { isVisible = value }

fun FeedbackManager.setSoundEnabled(on: Boolean) { soundEnabled = on }
fun FeedbackManager.setHapticsEnabled(on: Boolean) { hapticsEnabled = on }
/** Music: the game plays none, so only the effects' switch stands. */
fun FeedbackManager.setMusicEnabled(on: Boolean) = Unit
fun FeedbackManager.stopClockTick() = resetSoundBank()
/** The turn's last seconds: the clock's warning. */
fun FeedbackManager.onTimeCritical() {
    if (hapticsEnabled) haptics.vibrateTimeWarning()
}

// The carrom hits' pulses on the haptics' lengths: a strike, a ladder-like time foul, a pocketed coin.
fun VoiceState.pulseStrike() = playShortPulse()
fun VoiceState.pulseLadder() = warningPulse()
fun VoiceState.pulsePocket() = safePulse()
