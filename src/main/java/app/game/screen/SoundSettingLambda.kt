/*
 * Applies a Boolean toggle to a GameScreen. Kind 0 sets music on the screen and its sound object
 * and saves the value in preferences. Any other kind sets sound effects only, without saving.
 */
package app.game.screen

import android.content.Context

class SoundSettingLambda(
    private val game: GameScreen,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val v = value as Boolean
                game.musicEnabled = v
                game.sound.musicEnabled = v
                game.activity.getSharedPreferences("kw_game_sound", Context.MODE_PRIVATE)
                    .edit().putBoolean("on", v).apply()
            }

            else -> {
                val v = value as Boolean
                game.sound.soundEnabled = v
            }
        }
    }
}
