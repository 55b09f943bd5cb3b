/*
 * Plays short sound effects keyed by FeedbackEvent, throttling each event with a per-event
 * cooldown and scaling its volume by a shared master level. All state lives in concurrent maps and
 * volatile or atomic fields, so calls may come from more than one thread. playIfReady restarts an
 * event's sound by stopping the instance it last started. playPanned lets instances overlap and
 * varies volume and pitch with a 0..1 position. stopClockTick ends the tracked clock-tick
 * instance. loadSound returns null on failure, so the play methods skip any event without a loaded
 * Sound.
 */
package app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import tuple.Pair;

import maps.MapUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.badlogic.gdx.math.MathUtils;

import composer.ComposerHelpers;

import logging.Logger;

public final class SoundManager {

    /**
     * Loaded Sound per event. ConcurrentHashMap accepts no null values, so an event whose sound
     * failed to load must be left absent; sounds.get then returns null and both play methods skip
     * playback.
     */
    public final ConcurrentHashMap<FeedbackEvent, Sound> sounds = new ConcurrentHashMap();
    /**
     * Id of the latest instance started by playIfReady for each event, or -1 when no Sound was
     * loaded; the next call stops that id before playing again.
     */
    public final ConcurrentHashMap<FeedbackEvent, Long> soundIds = new ConcurrentHashMap();
    /**
     * Time of the last accepted play per event. A missing entry reads as 0, so an event's first
     * request always passes the cooldown check.
     */
    public final ConcurrentHashMap<FeedbackEvent, Long> lastPlayedMillis = new ConcurrentHashMap();
    /**
     * Minimum gap in milliseconds between plays of one event. A value of 0 (PAWN_MOVE, CLOCK_TICK)
     * never throttles. Events missing here fall back to 100 ms in playIfReady and 30 ms in
     * playPanned.
     */
    public final Map<FeedbackEvent, Long> cooldownMs = MapUtils.mapOf(
            new Pair(FeedbackEvent.DICE_ROLL, 200L),
            new Pair(FeedbackEvent.PAWN_MOVE, 0L),
            new Pair(FeedbackEvent.PAWN_KILL, 500L),
            new Pair(FeedbackEvent.PAWN_HOME, 800L),
            new Pair(FeedbackEvent.PAWN_SAFE, 300L),
            new Pair(FeedbackEvent.TURN_START, 1000L),
            new Pair(FeedbackEvent.COUNTDOWN_TICK, 800L),
            new Pair(FeedbackEvent.GAME_START, 2000L),
            new Pair(FeedbackEvent.WIN, 2000L),
            new Pair(FeedbackEvent.LOSE, 2000L),
            new Pair(FeedbackEvent.BUTTON_CLICK, 100L),
            new Pair(FeedbackEvent.ERROR, 500L),
            new Pair(FeedbackEvent.CLOCK_TICK, 0L),
            new Pair(FeedbackEvent.TIME_UP, 1000L),
            new Pair(FeedbackEvent.SNAKE, 400L),
            new Pair(FeedbackEvent.LADDER, 400L),
            new Pair(FeedbackEvent.RALSATRA_STRIKE, 60L),
            new Pair(FeedbackEvent.RALSATRA_CLICK, 25L),
            new Pair(FeedbackEvent.RALSATRA_CUSHION, 40L),
            new Pair(FeedbackEvent.RALSATRA_POCKET, 60L)
    );
    /**
     * Asset path per event, relative to the internal files root that loadSound resolves through
     * Gdx.files.internal.
     */
    public final Map<FeedbackEvent, String> soundFiles = MapUtils.mapOf(
            new Pair(FeedbackEvent.DICE_ROLL,      "sound/sfx_dice_roll.ogg"),
            new Pair(FeedbackEvent.PAWN_MOVE,      "sound/sfx_pawn_step.ogg"),
            new Pair(FeedbackEvent.PAWN_KILL,      "sound/sfx_capture.ogg"),
            new Pair(FeedbackEvent.PAWN_HOME,      "sound/sfx_home.ogg"),
            new Pair(FeedbackEvent.PAWN_SAFE,      "sound/sfx_safe.ogg"),
            new Pair(FeedbackEvent.TURN_START,     "sound/sfx_your_turn.ogg"),
            new Pair(FeedbackEvent.COUNTDOWN_TICK, "sound/sfx_countdown.ogg"),
            new Pair(FeedbackEvent.GAME_START,     "sound/sfx_match_found.ogg"),
            new Pair(FeedbackEvent.WIN,            "sound/jingle_win.ogg"),
            new Pair(FeedbackEvent.LOSE,           "sound/jingle_lose.ogg"),
            new Pair(FeedbackEvent.BUTTON_CLICK,   "sound/sfx_tap.ogg"),
            new Pair(FeedbackEvent.ERROR,          "sound/sfx_error.ogg"),
            new Pair(FeedbackEvent.CLOCK_TICK,     "sound/sfx_tick.ogg"),
            new Pair(FeedbackEvent.TIME_UP,        "sound/sfx_time_up.ogg"),
            new Pair(FeedbackEvent.SNAKE,          "sound/sfx_snake.ogg"),
            new Pair(FeedbackEvent.LADDER,         "sound/sfx_ladder.ogg"),
            new Pair(FeedbackEvent.RALSATRA_STRIKE,  "sound/sfx_ralsatra_strike.ogg"),
            new Pair(FeedbackEvent.RALSATRA_CLICK,   "sound/sfx_ralsatra_click.ogg"),
            new Pair(FeedbackEvent.RALSATRA_CUSHION, "sound/sfx_ralsatra_cushion.ogg"),
            new Pair(FeedbackEvent.RALSATRA_POCKET,  "sound/sfx_ralsatra_pocket.ogg")
    );

    public final float sfxVolume = 0.8f;
    public final float masterScale = 0.7f;
    /**
     * Multiplied into every play volume, and a value of 0 or less mutes both play methods. Its
     * starting 0.56 equals sfxVolume × masterScale (0.8 × 0.7).
     */
    public volatile float masterVolume = 0.56f;
    /**
     * Per-event gain applied on top of masterVolume, for example DICE_ROLL plays at 0.56 × 0.35 =
     * 0.196.
     */
    public final Map<FeedbackEvent, Float> volumeMap = MapUtils.mapOf(
            new Pair(FeedbackEvent.DICE_ROLL,      0.35f),
            new Pair(FeedbackEvent.PAWN_MOVE,      0.4f),
            new Pair(FeedbackEvent.PAWN_KILL,      0.4f),
            new Pair(FeedbackEvent.PAWN_HOME,      0.35f),
            new Pair(FeedbackEvent.PAWN_SAFE,      0.35f),
            new Pair(FeedbackEvent.TURN_START,     0.35f),
            new Pair(FeedbackEvent.COUNTDOWN_TICK, 0.4f),
            new Pair(FeedbackEvent.GAME_START,     0.4f),
            new Pair(FeedbackEvent.WIN,            0.4f),
            new Pair(FeedbackEvent.LOSE,           0.4f),
            new Pair(FeedbackEvent.BUTTON_CLICK,   0.25f),
            new Pair(FeedbackEvent.ERROR,          0.4f),
            new Pair(FeedbackEvent.CLOCK_TICK,     0.45f),
            new Pair(FeedbackEvent.TIME_UP,        0.15f),
            new Pair(FeedbackEvent.SNAKE,          0.45f),
            new Pair(FeedbackEvent.LADDER,         0.4f),
            new Pair(FeedbackEvent.RALSATRA_STRIKE,  0.55f),
            new Pair(FeedbackEvent.RALSATRA_CLICK,   0.6f),
            new Pair(FeedbackEvent.RALSATRA_CUSHION, 0.6f),
            new Pair(FeedbackEvent.RALSATRA_POCKET,  0.6f)
    );

    public volatile boolean paused = false;
    public volatile boolean clockTickActive = false;
    public final AtomicLong stopClockId = new AtomicLong(-1L);
    /**
     * Both volume bounds are passed unchanged to ComposerHelpers.panVolume by playPanned.
     * PITCH_SPREAD sets the pitch range that playPanned adds above 0.9.
     */
    private static final float MIN_VOLUME   = 0.82f;
    private static final float MAX_VOLUME   = 0.18f;
    private static final float PITCH_SPREAD = 0.2f;

    /**
     * Id of the running clock-tick instance, or -1 when there is none.
     */
    public final AtomicLong clockTickId = new AtomicLong(-1L);
    /**
     * Returns null and logs an error both when the file is missing and when creating the Sound
     * throws, so callers must check for null before storing the result.
     */
    public static Sound loadSound(String path) {
        try {
            FileHandle file = Gdx.files.internal(path);
            if (file.exists()) {
                return Gdx.audio.newSound(file);
            }
            Logger.Companion.error("Sound file not found: ".concat(path));

        } catch (Exception e) {
            Logger.Companion.error("Could not load sound: ".concat(path));

        }
        return null;
    }

    public final boolean playIfReady(FeedbackEvent event) {
        // The mute check comes before the cooldown, so a muted call neither stamps
        // lastPlayedMillis nor stops the instance already playing.
        if (masterVolume <= 0f) return false;
        long now = System.currentTimeMillis();
        Long last = lastPlayedMillis.getOrDefault(event, 0L);
        // Example: PAWN_KILL played at t=1000 and requested again at t=1300 gives 300 < 500, so
        // the call returns false without touching any state.
        if (now - last < ((Long) cooldownMs.getOrDefault(event, 100L))) return false;

        // Stopping the previous instance first means one event never stacks copies of itself
        // through this method.
        Long oldId = soundIds.get(event);
        if (oldId != null && oldId != -1L) {
            Sound s = sounds.get(event);
            if (s != null) s.stop(oldId);
        }

        // The timestamp is stored and true is returned even when no Sound is loaded, so the result
        // only reports that the cooldown allowed the play.
        lastPlayedMillis.put(event, now);
        float vol = masterVolume * volumeMap.getOrDefault(event, 1f);
        Sound sound = sounds.get(event);
        long newId = sound != null ? sound.play(vol) : -1L;
        soundIds.put(event, newId);
        return true;
    }

    /**
     * Plays a fresh instance without stopping or recording earlier ones, so rapid plays of the
     * same event can overlap once their cooldown has passed.
     */
    public final void playPanned(FeedbackEvent event, float pan01) {
        if (masterVolume <= 0f) return;
        long now = System.currentTimeMillis();
        if (now - lastPlayedMillis.getOrDefault(event, 0L) < ((Long) cooldownMs.getOrDefault(event, 30L))) return;

        lastPlayedMillis.put(event, now);
        // Clamping keeps the pitch between 0.9 and 1.1. For example, pan 0.5 gives 0.5 × 0.2 + 0.9
        // = 1.0, which is normal pitch.
        float pan = MathUtils.clamp(pan01, 0f, 1f);
        float vol = ComposerHelpers.panVolume(pan, MIN_VOLUME, MAX_VOLUME, masterVolume * ((float) volumeMap.getOrDefault(event, 0.5f)));
        float pitch = pan * PITCH_SPREAD + 0.9f;
        Sound sound = sounds.get(event);
        // The third argument is the stereo pan, held at 0 (centre). The position only changes
        // volume and pitch.
        if (sound != null) sound.play(vol, pitch, 0f);
    }

    public final void stopClockTick() {
        // Returns at once unless clockTickActive is set. In that case it leaves clockTickId alone,
        // even if it holds an id.
        if (!clockTickActive) return;
        // getAndSet swaps in -1 atomically, so if two threads stop at once only one of them gets
        // the live id and calls stop on it.
        long old = clockTickId.getAndSet(-1L);
        if (old != -1L) {
            Sound clockSound = sounds.get(FeedbackEvent.CLOCK_TICK);
            if (clockSound != null) clockSound.stop(old);

            Logger.Companion.info(androidx.compose.foundation.b_2.r(old, "Clock tick stopped: id="));

        }
        // Cleared even when no id was held, so the next call returns early.
        clockTickActive = false;
    }
}
