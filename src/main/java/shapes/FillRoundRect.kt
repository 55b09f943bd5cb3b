package shapes

import com.badlogic.gdx.graphics.glutils.ShapeRenderer

/** A filled rounded rectangle, the form the snakes board (app/game/screen's BoardRenderer) calls it in. */
fun fillRoundRect(sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float) =
    app.draw.drawRoundRect(sr, x, y, width, height, radius)
