/*
 * A callback that flips a shared boolean preference; every mode value runs the same toggle.
 */
package app.chess

import androidx.compose.runtime.MutableState
import games.voice.GameController

internal class PreferenceToggleAction(
    private val gameController: GameController,
    private val toggled: MutableState<Boolean>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                toggle()
            }
            1 -> toggle()
            else -> {
                toggle()
            }
        }
    }

    /**
     * Flips toggled, copies the new value into gameController.enabled and stores it in
     * gameController.prefs under the key "on", so all three stay equal.
     */
    private fun toggle() {
        toggled.value = !toggled.value
        gameController.enabled = toggled.value
        gameController.prefs.edit().putBoolean("on", toggled.value).apply()
    }
}
