/*
 * Lays out lobby seats as a composable and animates each one in. The BoxWithConstraintsScope
 * invoke picks a two-by-two grid of four seats when stacked, or a single row of two, and then
 * draws the lobby indicator. lobbySeat looks up the player for a slot, drives a per-slot spawn
 * Animatable through graphicsLayer, and attaches a click handler only when onSeatClick returns
 * one.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import app.ui.theme.Spacing

class LobbySeatsContent(private val stacked: Boolean, private val highlight: Animatable<Float, AnimationVector1D>, private val seats: List<ArenaPlayer>, private val onSeatClick: (Int) -> (() -> Unit)?, private val title: String, private val showBadge: Boolean) {
    // At a spawn value of 1 the seat is slid sideways, tilted and fully faded out; even and odd seats move in opposite directions
    @Composable
    fun lobbySeat(seatIndex: Int, slideDistance: Float, modifier: Modifier) {
        val seat = seats.getOrNull(seatIndex)
        // The spawn value starts at 1, hidden, only for an occupied seat while showBadge is false,
        // and at 0 otherwise. It is keyed on the seat's seed and name, so a new occupant gets a
        // fresh Animatable.
        val spawn = remember(seat?.seed, seat?.name) { Animatable(if (seat != null && !showBadge) 1f else 0f) }
        // Keyed on the spawn instance, so delayedSpringReset runs again whenever a new Animatable
        // is created.
        LaunchedEffect(spawn) { delayedSpringReset(spawn, seatIndex) }
        val direction = seatIndex % 2 == 0
        // The colour cycles through seatColors by index modulo the list size, so an index past the
        // end wraps back to the start.
        ArenaSeat(seat, ArenaTokens.seatColors()[seatIndex % ArenaTokens.seatColors().size], modifier.graphicsLayer {
            val t = spawn.value
            // For slideDistance 200 and t 0.5, an even seat gets translationX -100, rotationZ -5
            // and alpha 0.5.
            translationX = slideDistance * t * (if (direction) -1f else 1f)
            rotationZ = 10f * t * (if (direction) -1f else 1f)
            alpha = (1f - t).coerceIn(0f, 1f)
        }.then(onSeatClick(seatIndex)?.let { Modifier.clickable { it() } } ?: Modifier), stacked, title,
            if (seat == null) { { SeatContent(stacked, showBadge, seatIndex) } } else null
        )
    }

    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Half the available width in pixels, so at full spawn a seat slides half the container
        // across.
        val slideDistance = constraints.maxWidth / 2f
        if (stacked) Column(verticalArrangement = Arrangement.spacedBy(Spacing.seatGap), horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.seatGap)) {
                lobbySeat(0, slideDistance, Modifier.weight(1f))
                lobbySeat(1, slideDistance, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.seatGap)) {
                lobbySeat(2, slideDistance, Modifier.weight(1f))
                lobbySeat(3, slideDistance, Modifier.weight(1f))
            }
        } else Row(horizontalArrangement = Arrangement.spacedBy(Spacing.wideGap + Spacing.seatGap), verticalAlignment = Alignment.CenterVertically) {
            lobbySeat(0, slideDistance, Modifier.weight(1f))
            lobbySeat(1, slideDistance, Modifier.weight(1f))
        }

        // The indicator sits 48.dp away in the stacked grid and 56.dp away in the row, with its
        // alpha read from the highlight animation.
        ArenaTokens.LobbyIndicator(
            offset = if (stacked) 48.dp else 56.dp,
            alpha = highlight.asState()
        )
    }
}
