/*
 * Draws text with the fonts of an Assets instance, picking one by FontSize and tinting it for the
 * call. Each draw copies the font's colour into tempColor, applies the requested colour, measures
 * the string with the shared layout, draws it, then restores the copied colour.
 */
package app.dispatch

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch

class TextRenderer(val assets: Assets) {

    val layout = GlyphLayout()
    val tempColor = Color()

    fun drawCentered(batch: SpriteBatch, text: String, x: Float, y: Float, size: FontSize, color: Color) {
        val font = getFont(size)
        // set copies the current colour into tempColor, so restoring it afterwards keeps this tint
        // from reaching other users of the same font.
        val prevColor = tempColor.set(font.color)
        font.color = color
        layout.setText(font, text)
        // Text 80 wide and 20 high drawn at (100, 50) is placed at (60, 60), which centres it on
        // the point.
        font.draw(batch, text, x - layout.width / 2f, y + layout.height / 2f)
        font.color = prevColor
    }

    fun drawText(batch: SpriteBatch, text: String, x: Float, y: Float, size: FontSize, color: Color) {
        val font = getFont(size)
        val prevColor = tempColor.set(font.color)
        font.color = color
        layout.setText(font, text)
        // The left edge sits at x and y is the vertical centre, as in drawCentered.
        font.draw(batch, text, x, y + layout.height / 2f)
        font.color = prevColor
    }

    /**
     * Returns the lateinit fonts of Assets, so it throws until load() or the fallback fonts have
     * assigned them.
     */
    fun getFont(size: FontSize): BitmapFont = when (size) {
        FontSize.SMALL -> assets.fontSmall
        FontSize.MEDIUM -> assets.fontMedium
        FontSize.LARGE -> assets.fontLarge
        FontSize.XLARGE -> assets.fontXLarge
        FontSize.BODY -> assets.fontBody
    }
}
