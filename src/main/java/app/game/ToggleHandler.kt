/*
 * Forwards the toggle to sound when kind is 0, and to haptics otherwise; nothing happens while
 * gameSounds is null.
 */
package app.game

class ToggleHandler(private val kind: Int, private val viewModel: LudoGame) : (Boolean) -> Unit {

	override fun invoke(on: Boolean) {
		when (kind) {
			0 -> viewModel.gameSounds?.onSoundToggled(on)
			else -> viewModel.gameSounds?.onHapticsToggled(on)
		}
	}
}
