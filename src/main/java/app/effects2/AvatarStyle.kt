/*
 * Plain holder of a size, corner radius, stroke width and three colors.
 */
package app.effects2

import com.badlogic.gdx.graphics.Color

class AvatarStyle(
    val width: Float,
    val height: Float,
    val cornerRadius: Float,
    val strokeWidth: Float,
    val face: Color,
    val lip: Color,
    val label: Color
) {
}
