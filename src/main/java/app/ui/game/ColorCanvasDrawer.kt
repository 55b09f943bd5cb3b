/*
 * Turns one stored Long into one of five operations, chosen by kind when the instance is invoked
 * with a loosely typed argument. The argument must match the kind, or the cast throws
 * ClassCastException. Kind 0 draws the avatar parts and returns Unit. Kinds 1 and 2 return a seat
 * with one life taken. Kind 3 returns a home state with the value applied. Any other kind returns
 * a Boolean.
 */
package app.ui.game

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.bot.AvatarPalette
import app.bot.CircleItem
import app.bot.RectItem
import app.home.HomeState
import mind.ui.MindSeat
import offline.OfflineResult
import org.orbitmvi.orbit.syntax.simple.SimpleContext

class ColorCanvasDrawer(private val color: Long, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val scope = value as DrawScope
                // Parts are laid out in a centred square whose side is the shorter edge, and part
                // coordinates are fractions of that side. For example, on a 200×100 canvas the
                // side is 100, left is 50 and top is 0, so a rect part with left 0.1 starts at x
                // 60.
                val size = scope.size.minDimension
                val left = (scope.size.width - size) / 2f
                val top = (scope.size.height - size) / 2f
                AvatarPalette.PARTS.forEach { part ->
                    val paint = Color(AvatarPalette.roleColor(part.role, color))
                    when (part) {
                        is RectItem -> scope.drawRoundRect(
                            color = paint,
                            topLeft = Offset(left + part.left * size, top + part.top * size),
                            size = Size((part.right - part.left) * size, (part.bottom - part.top) * size),
                            cornerRadius = CornerRadius(part.cornerRadius * size),
                        )

                        is CircleItem -> scope.drawCircle(
                            color = paint,
                            radius = part.radius * size,
                            center = Offset(left + part.centerX * size, top + part.centerY * size),
                        )
                    }
                }
            }

            1 -> {
                val seat = value as MindSeat
                // Lives are clamped at zero, and a seat that is already at 0 stays eliminated.
                // Starting from 3 lives: lives 2, not eliminated, hitBy 0. Starting from 1 life:
                // lives 0, eliminated, hitBy is the stored value.
                val remaining = seat.lives - 1
                seat.copy(
                    lives = if (remaining < 0) 0 else remaining,
                    eliminated = remaining <= 0,
                    hitBy = if (remaining > 0) 0L else color,
                )
            }

            // Does the same as kind 1, except that hitBy gets the stored value even when the seat
            // survives.
            2 -> {
                val seat = value as MindSeat
                val remaining = seat.lives - 1
                seat.copy(
                    lives = if (remaining < 0) 0 else remaining,
                    eliminated = remaining <= 0,
                    hitBy = color,
                )
            }

            // The generic type is erased at runtime, so the cast checks only that the value is a
            // SimpleContext.
            3 -> (value as SimpleContext<HomeState>).state.copy(
                tuningMatchmaking = color,
            )

            else -> (value as OfflineResult).finishedAt < color
        }
    }
}
