package app.game.screen

import app.dispatch.Assets
import app.render.GradientTexture
import game.feedback.FeedbackManager
import haptics.VoiceState

// The sound, haptics and asset members under the names the snakes screen (GameScreen) calls them by.

fun FeedbackManager.setSoundEnabled(enabled: Boolean) {
    soundEnabled = enabled
}

fun FeedbackManager.setHapticsEnabled(enabled: Boolean) {
    hapticsEnabled = enabled
}

/** A ladder's climb. */
fun VoiceState.e() = safePulse()

/** A snake's bite. */
fun VoiceState.f() = killPulse()

fun Assets.disposeAll() = disposeAssets()

fun GradientTexture.ensureTextures() = ensureTexture()
