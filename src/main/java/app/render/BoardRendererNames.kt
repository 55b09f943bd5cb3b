package app.render

import app.dispatch.Assets
import app.ui.ThemeBackground
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

// The board renderer's members under the names LudoGame and its collectors read them by (P2 §2F).

/** The trail dots behind a moving pawn (the renderer's listeners list holds them). */
@Suppress("UNCHECKED_CAST")
val BoardRenderer.trails: MutableList<TrailDot> get() = listeners as MutableList<TrailDot>

/** The board's animation clock (elapsedTime). */
var BoardRenderer.time: Float
    get() = elapsedTime
    set(value) { elapsedTime = value }

/** The board's left, bottom and cell size. */
fun BoardRenderer.getBoardGeometry(): Triple<Float, Float, Float> = boardBounds()

fun GradientTexture.loadTexture() = ensureTexture()

/** The themed background over the whole screen. */
fun ThemeBackground.draw(batch: SpriteBatch, width: Float, height: Float) {
    texture?.let { batch.draw(it, 0f, 0f, width, height) }
}

/** A filled rounded rectangle in the shape pass under way. */
fun roundedRect(sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float) =
    app.draw.drawRoundRect(sr, x, y, width, height, radius)

val Assets.arePawnTexturesReady: Boolean get() = arePawnTexturesReady()

fun Assets.getFontLarge(): BitmapFont = fontLarge
