package app.audio

// SoundManager's members under the names the feedback manager calls them by.

fun SoundManager.playIfReady(sound: FeedbackEvent): Boolean = playIfReady(sound)

/** The effects' volume (sfxVolume). */
val SoundManager.gainScale: Float get() = sfxVolume

/** The master scale (masterScale). */
val SoundManager.panSpread: Float get() = masterScale

/** Plays [event] (within its cooldown). */
fun SoundManager.play(event: FeedbackEvent): Boolean = playIfReady(event)

/** Stops every sound playing. */
fun SoundManager.stopAll() {
    sounds.values.forEach { it.stop() }
    stopClockTick()
}
