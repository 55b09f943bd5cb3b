/*
 * Draws a text label that rises and fades as progress grows: it moves up by progress times 50 and
 * its alpha is 1 minus progress, so progress 0.4 gives a rise of 20 and alpha 0.6.
 */
package app.game

import app.dispatch.FontSize
import com.badlogic.gdx.graphics.Color

class FloatingTextEmitter(private val viewModel: LudoGame) :
	(Float, Float, String, Color, Float, Boolean) -> Unit {

	override fun invoke(x: Float, y: Float, text: String, color: Color, progress: Float, isBig: Boolean) {
		val dy = progress * 50f
		// This writes into the shared overlayColor, so each call overwrites the tint left by the
		// previous one.
		viewModel.overlayColor.set(color.r, color.g, color.b, 1f - progress)
		val fontSize = if (isBig) FontSize.LARGE else FontSize.MEDIUM
		// Big text is drawn twice more, shifted one unit right and one unit up, which thickens the
		// glyphs.
		if (isBig) {
			viewModel.textRenderer.drawCentered(
				viewModel.spriteBatch, text, x + 1, y + dy, fontSize, viewModel.overlayColor
			)
			viewModel.textRenderer.drawCentered(
				viewModel.spriteBatch, text, x, y + dy + 1, fontSize, viewModel.overlayColor
			)
		}
		viewModel.textRenderer.drawCentered(
			viewModel.spriteBatch, text, x, y + dy, fontSize, viewModel.overlayColor
		)
	}
}
