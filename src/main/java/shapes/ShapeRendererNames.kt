package shapes

import app.ui.PopupShapes
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

// PopupShapes' drawing as members of the shape renderer, the form the player HUD calls it in.

fun ShapeRenderer.beginFilled() = PopupShapes.beginFilled(this)

fun ShapeRenderer.drawRoundedRect(x: Float, y: Float, width: Float, height: Float, radius: Float) =
    app.draw.drawRoundRect(this, x, y, width, height, radius)

fun ShapeRenderer.drawPillButton(x: Float, y: Float, width: Float, height: Float, face: Color, lipColor: Color, lipH: Float) =
    PopupShapes.drawPillButton(this, x, y, width, height, face, lipColor, lipH)

fun ShapeRenderer.drawLayeredRoundRect(
    x: Float, y: Float, width: Float, height: Float, radius: Float, face: Color, lipColor: Color, lipH: Float, ringColor: Color?, ringWidth: Float,
) = PopupShapes.drawLayeredRoundRect(this, x, y, width, height, radius, face, lipColor, lipH, ringColor, ringWidth)

/** A copy of this colour with alpha [alpha] (PopupShapes' shared scratch colour). */
fun Color.withAlpha(alpha: Float): Color = PopupShapes.withAlpha(this, alpha)
