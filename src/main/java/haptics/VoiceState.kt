package haptics

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/** The game's vibrations: the device's vibrator, switched by [enabled] (the settings' haptics toggle). */
class VoiceState(context: Context) {
    @Volatile var enabled = true
    val vibrator: Any? = context.getSystemService(Context.VIBRATOR_SERVICE)

    fun canVibrate(): Boolean = (vibrator as? Vibrator)?.hasVibrator() == true

    private fun pulse(ms: Long) {
        if (!enabled || !canVibrate()) return
        val v = vibrator as Vibrator
        if (Build.VERSION.SDK_INT >= 26) v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE)) else @Suppress("DEPRECATION") v.vibrate(ms)
    }

    fun playButtonClick() = pulse(10)
    fun playShortPulse() = pulse(20)
    fun resetSoundBank() = pulse(60)
    fun killPulse() = pulse(80)
    fun safePulse() = pulse(30)
    fun warningPulse() = pulse(120)
    fun vibratePawnHome() = pulse(100)
    fun vibrateTimeWarning() = pulse(150)
    fun playClockTick() = pulse(5)
}

/** The predefined vibrations the feedback manager plays: a tick and a click. */
object Effects {
    fun c(): VibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
    fun n(): VibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
}
