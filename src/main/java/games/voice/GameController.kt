package games.voice

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.SoundPool
import logging.Logger

/**
 * The sounds of the Compose board games (chess, mind): plays a [GameOutcome]'s sound from the assets while
 * [enabled]; the choice is kept under "on" in [prefs]. A sound the assets lack only logs.
 */
class GameController(private val context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("kw_sound", Context.MODE_PRIVATE)

    /** Sound on or off as last saved; on by default. */
    val initialSoundOn: Boolean = prefs.getBoolean("on", true)

    @Volatile var enabled: Boolean = initialSoundOn

    private val pool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build()
    private val loaded = HashMap<GameOutcome, Int>()
    private val ready = HashSet<Int>()
    private val pending = HashSet<Int>()

    init {
        pool.setOnLoadCompleteListener { p, sampleId, status ->
            val play = synchronized(loaded) {
                if (status == 0) ready.add(sampleId)
                pending.remove(sampleId)
            }
            if (status == 0 && play && enabled) p.play(sampleId, 1f, 1f, 1, 0, 1f)
        }
    }

    fun report(outcome: GameOutcome) {
        if (!enabled) return
        val id = synchronized(loaded) {
            loaded.getOrPut(outcome) {
                try {
                    context.assets.openFd(outcome.sound).use { pool.load(it, 1) }
                } catch (e: Exception) {
                    Logger.warn("Sound ${outcome.sound} not loaded: ${e.message}")
                    0
                }
            }
        }
        if (id == 0) return
        val now = synchronized(loaded) { if (id in ready) true else { pending.add(id); false } }
        if (now) pool.play(id, 1f, 1f, 1, 0, 1f)
    }

    /** Turns the sounds on or off and keeps the choice (the mind duel's sound button). */
    fun setSoundEnabled(on: Boolean) {
        enabled = on
        prefs.edit().putBoolean("on", on).apply()
    }

    fun release() {
        pool.release()
    }
}
