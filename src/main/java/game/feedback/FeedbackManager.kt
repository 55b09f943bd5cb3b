package game.feedback

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import app.audio.FeedbackEvent
import app.audio.SoundManager
import app.audio.gainScale
import app.audio.panSpread
import app.audio.playIfReady
import logging.Logger
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.backends.android.AndroidApplication
import haptics.Effects as k
import haptics.VoiceState

/**
 * Centralized game feedback coordinator for audio and haptic response.
 *
 * Routes [FeedbackEvent]s to [SoundManager] for sound playback and to
 * [VoiceState] for vibration effects. Callers dispatch events via typed
 * methods (e.g., [onPawnMove], [onDiceRoll]) rather than specifying sound
 * names directly.
 *
 * @param application Android application context used to resolve system services.
 */
class FeedbackManager(application: AndroidApplication) {
    /** Sound playback engine backing all loaded audio assets. */
    val soundBank: SoundManager = SoundManager()

    /** Vibration controller for haptic feedback. */
    val haptics: VoiceState = VoiceState(application)

    /** Whether sound playback is active. */
    var soundEnabled: Boolean = true
        set(value) {
            field = value

            // Paused forces volume 0. Otherwise volume is gainScale * panSpread, the same formula
            // loadSounds uses.
            soundBank.paused = !value

            soundBank.masterVolume = if (soundBank.paused) {
                0f
            } else {
                soundBank.gainScale * soundBank.panSpread
            }

            if (!value) {
                // getAndSet takes the id and resets it to -1 in one step, so a later dispose will
                // not stop the same id again.
                val diceRollSoundId: Long = soundBank.stopClockId.getAndSet(-1L)

                if (diceRollSoundId != -1L) {
                    soundBank.sounds[FeedbackEvent.DICE_ROLL]?.stop(diceRollSoundId)
                }

                soundBank.stopClockTick()
            }
        }

    /** Whether haptic vibration is active. */
    var hapticsEnabled: Boolean = true
        set(value) {
            field = value

            haptics.enabled = value

            Logger.debug("Haptic feedback ${if (value) "enabled" else "disabled"}")
        }

    /** Loads all sound assets from their configured resource paths into memory. */
    fun loadSounds() {
        try {
            // Events with no configured filename are skipped. An exception from one load ends the
            // loop, keeps the sounds loaded so far and skips the volume update below.
            FeedbackEvent.entries.forEach { event: FeedbackEvent ->
                soundBank.soundFiles[event]?.let { filename: String ->
                    soundBank.sounds[event] = SoundManager.loadSound(filename)
                }
            }

            // Recomputed after loading so the volume matches the current soundEnabled state.
            soundBank.masterVolume = if (soundBank.paused) {
                0f
            } else {
                soundBank.gainScale * soundBank.panSpread
            }

            Logger.debug("Sound assets loaded: ${soundBank.sounds.size} sounds")
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "Some sound assets could not be loaded")
        }

        // Logged even when loading threw.
        Logger.debug("GameFeedbackManager initialized")
    }

    /** Fires on UI button tap. */
    fun onButtonClick() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.BUTTON_CLICK)
        }

        if (hapticsEnabled) {
            haptics.playButtonClick()
        }
    }

    /** Fires on each countdown tick for turn timers. */
    fun onCountdownTick() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.COUNTDOWN_TICK)
        }

        if (hapticsEnabled) {
            // Vibration needs both hapticsEnabled and haptics.enabled. A null vibrator means
            // nothing happens.
            if (haptics.enabled && haptics.canVibrate()) {
                val vibrator: Vibrator? = haptics.vibrator as Vibrator?

                // Predefined effect on API 29+, plain pulse on older devices.
                if (Build.VERSION.SDK_INT >= 29) {
                    vibrator?.vibrate(k.c())
                } else {
                    vibrator?.vibrate(15L)
                }
            }
        }
    }

    /** Fires when the player loses. */
    fun onLose() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.LOSE)
        }

        if (hapticsEnabled) {
            if (haptics.enabled && haptics.canVibrate()) {
                val vibrator: Vibrator? = haptics.vibrator as Vibrator?

                vibrator?.vibrate(VibrationEffect.createOneShot(150L, 100))
            }
        }
    }

    /** Fires on piece or square selection. */
    fun onSelect() {
        if (hapticsEnabled) {
            if (haptics.enabled && haptics.canVibrate()) {
                val vibrator: Vibrator? = haptics.vibrator as Vibrator?

                // Predefined effect on API 29+, plain pulse on older devices.
                if (Build.VERSION.SDK_INT >= 29) {
                    vibrator?.vibrate(k.n())
                } else {
                    vibrator?.vibrate(50L)
                }
            }
        }
    }

    /** Fires when the dice are rolled. */
    fun onDiceRoll() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.DICE_ROLL)
        }

        if (hapticsEnabled) {
            haptics.playShortPulse()
        }
    }

    /** Fires on an error. */
    fun onError() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.ERROR)
        }

        if (hapticsEnabled) {
            if (haptics.enabled && haptics.canVibrate()) {
                // Timings alternate off/on from an initial 0 ms delay, with amplitude 0 in the off
                // slots. This gives three 50 ms pulses over 350 ms, and -1 means no repeat.
                val timings: LongArray = longArrayOf(0L, 50L, 100L, 50L, 100L, 50L)
                val amplitudes: IntArray = intArrayOf(0, 255, 0, 200, 0, 255)
                val vibrator: Vibrator? = haptics.vibrator as Vibrator?

                vibrator?.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
            }
        }
    }

    /** Fires when a new game begins. */
    fun onGameStart() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.GAME_START)
        }

        if (hapticsEnabled) {
            if (haptics.enabled && haptics.canVibrate()) {
                // Three pulses of 100, 50 and 100 ms with rising strength (150, 200, 255), 400 ms
                // in total.
                val timings: LongArray = longArrayOf(0L, 100L, 100L, 50L, 50L, 100L)
                val amplitudes: IntArray = intArrayOf(0, 150, 0, 200, 0, 255)
                val vibrator: Vibrator? = haptics.vibrator as Vibrator?

                vibrator?.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
            }
        }
    }

    /** Fires when the turn is handed to a new player. */
    fun onTurnStart() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.TURN_START)
        }

        if (hapticsEnabled) {
            haptics.playShortPulse()
        }
    }

    /** Fires on each pawn move. */
    fun onPawnMove() {
        // Nothing plays while master volume is 0. The per-sound default is 0.4, so master 0.8
        // gives 0.32. The stored id replaces the previous one and is -1 when the sound is not
        // loaded.
        if (soundEnabled && !(soundBank.masterVolume <= 0f)) {
            val masterVolume: Float = soundBank.masterVolume
            val sound: FeedbackEvent = FeedbackEvent.PAWN_MOVE
            val perSoundVolume: Float = soundBank.volumeMap[sound] ?: 0.4f
            val finalVolume: Float = masterVolume * perSoundVolume
            val soundId: Long = soundBank.sounds[sound]?.play(finalVolume) ?: -1L

            soundBank.soundIds[sound] = soundId
        }

        if (hapticsEnabled) {
            if (haptics.enabled && haptics.canVibrate()) {
                val vibrator: Vibrator? = haptics.vibrator as Vibrator?

                // Predefined effect on API 29+, plain pulse on older devices.
                if (Build.VERSION.SDK_INT >= 29) {
                    vibrator?.vibrate(k.c())
                } else {
                    vibrator?.vibrate(5L)
                }
            }
        }
    }

    /** Fires when the player wins. */
    fun onWin() {
        if (soundEnabled) {
            soundBank.playIfReady(sound = FeedbackEvent.WIN)
        }

        if (hapticsEnabled) {
            if (haptics.enabled && haptics.canVibrate()) {
                // Four pulses growing in length and strength, 1000 ms in total.
                val timings: LongArray = longArrayOf(0L, 100L, 100L, 100L, 100L, 200L, 100L, 300L)
                val amplitudes: IntArray = intArrayOf(0, 100, 0, 150, 0, 200, 0, 255)
                val vibrator: Vibrator? = haptics.vibrator as Vibrator?

                vibrator?.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
            }
        }
    }

    /** Starts the looping clock-tick sound during turn countdowns. */
    fun startClockTick() {
        // The clockTickActive check prevents a second loop. The active flag is set only on a valid
        // id, so a missing asset lets a later call retry.
        if (soundEnabled && !soundBank.clockTickActive && !(soundBank.masterVolume <= 0f)) {
            val masterVolume: Float = soundBank.masterVolume
            val sound: FeedbackEvent = FeedbackEvent.CLOCK_TICK
            val perSoundVolume: Float = soundBank.volumeMap[sound] ?: 0.6f
            val finalVolume: Float = masterVolume * perSoundVolume
            val soundId: Long = soundBank.sounds[sound]?.loop(finalVolume) ?: -1L

            if (soundId != -1L) {
                soundBank.clockTickId.set(soundId)

                soundBank.clockTickActive = true

                Logger.debug("Clock tick started: id=$soundId")
            }
        }

        // The haptic tick still runs when the sound loop is already active or sound is off.
        if (hapticsEnabled) {
            haptics.playClockTick()
        }
    }

    /** Stops all currently playing one-shot sounds and the clock tick loop. */
    fun stopAllSounds() {
        soundBank.soundIds.forEach { (sound: FeedbackEvent, soundId: Long) ->
            if (soundId != -1L) {
                soundBank.sounds[sound]?.stop(soundId)
            }
        }

        // Cleared so stopped ids are not stopped again.
        soundBank.soundIds.clear()

        soundBank.stopClockTick()
    }

    /** Stops the clock tick loop. */
    fun resetSoundBank() {
        soundBank.stopClockTick()
    }

    /** Disposes all loaded sound assets and clears internal state. */
    fun dispose() {
        // Playing ids are stopped before the Sound objects they belong to are disposed.
        val diceRollSoundId: Long = soundBank.stopClockId.getAndSet(-1L)

        if (diceRollSoundId != -1L) {
            soundBank.sounds[FeedbackEvent.DICE_ROLL]?.stop(diceRollSoundId)
        }

        soundBank.stopClockTick()

        soundBank.sounds.values.forEach { sound: Sound? ->
            sound?.dispose()
        }

        // With sounds cleared, later plays find no Sound and record -1.
        soundBank.sounds.clear()

        soundBank.lastPlayedMillis.clear()

        soundBank.soundIds.clear()

        Logger.debug("Sound resources disposed")

        (haptics.vibrator as Vibrator?)?.cancel()

        Logger.debug("GameFeedbackManager disposed")
    }

    /** The sound toggle, kept in the kw_game_sound preferences ("on"); read when the game starts. */
    private val soundPrefs = application.getSharedPreferences("kw_game_sound", android.content.Context.MODE_PRIVATE)

    init {
        soundEnabled = soundPrefs.getBoolean("on", true)
    }

    /** The player of the sounds. */
    val soundPlayer: SoundManager get() = soundBank

    val isSoundEnabled: Boolean get() = soundEnabled

    /** Music follows the sound toggle; the game has no music of its own. */
    var musicEnabled: Boolean
        get() = soundEnabled
        set(value) { soundEnabled = value }

    /** The settings popup's sound toggle: applied and kept. */
    fun onSoundToggled(on: Boolean) {
        soundEnabled = on
        soundPrefs.edit().putBoolean("on", on).apply()
        if (on) onButtonClick()
    }

    /** The settings popup's haptics toggle. */
    fun onHapticsToggled(on: Boolean) {
        hapticsEnabled = on
        if (on) haptics.playButtonClick()
    }
}
