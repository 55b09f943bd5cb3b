/*
 * Gathers the app's Compose corner shapes in one object, so screens choose a shape by its role and
 * equal radii stay in step across components.
 */
package app.ui.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Corner shapes, from small tiles (8.dp) to cards (20.dp), sheets and pills. */
object AppShapes {
    val small = RoundedCornerShape(8.dp)
    val cell = RoundedCornerShape(8.dp)
    val tileInner = RoundedCornerShape(8.dp)
    val chip = RoundedCornerShape(10.dp)
    val key = RoundedCornerShape(10.dp)
    val medium = RoundedCornerShape(12.dp)
    val rounded = RoundedCornerShape(12.dp)
    val tile = RoundedCornerShape(14.dp)
    val input = RoundedCornerShape(14.dp)
    val field = RoundedCornerShape(14.dp)
    val logoInner = RoundedCornerShape(14.dp)
    val tabShape = RoundedCornerShape(16.dp)
    val button = RoundedCornerShape(16.dp)
    val chunky = RoundedCornerShape(16.dp)
    val snackbar = RoundedCornerShape(16.dp)
    val card = RoundedCornerShape(20.dp)
    /**
     * The same instance as card, so changing card's radius changes both.
     */
    val cardShape = card
    val logo = RoundedCornerShape(22.dp)
    /**
     * Only the top corners are rounded; the bottom edge stays square.
     */
    val sheet = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    /**
     * Only the bottom corners are rounded; the top edge stays square.
     */
    val hero = RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp)
    /**
     * CircleShape rounds each corner by half the shorter side, so wide bounds give a pill.
     */
    val pill = CircleShape
    /**
     * The same instance as pill.
     */
    val pillShape = pill
}
