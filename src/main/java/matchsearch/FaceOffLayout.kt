/*
 * Lays out the face-off cards and draws the ring over them. FaceOffLayout measures the available
 * width once, then calls renderCard for seats 0 to 3 in a two-by-two grid when stacked, or for
 * seats 0 and 1 in one row otherwise. It then draws a ProgressBar whose progress follows
 * cardOffset and whose layer is driven by ringOffset. renderCard turns a seat index into a palette
 * colour, a layer transform, the player at that index and that seat's optional content for
 * PlayerCard.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import app.onboarding.GraphicsLayerAnimation
import app.ui.theme.Spacing

/**
 * Renders the face-off as two rows of two cards when [stacked] is true,
 * or as a single row of two cards when [stacked] is false.
 *
 * [seatContent] optionally gives, for a seat index, the content passed
 * to that seat's PlayerCard.
 */
@Composable
fun FaceOffLayout(
    stacked: Boolean,
    cardOffset: Animatable<Float, AnimationVector1D>,
    players: List<ArenaPlayer>,
    seatContent: ((Int) -> (@Composable () -> Unit)?)?,
    fillPalette: String,
    contentAlignment: List<Animatable<Float, AnimationVector1D>>,
    ringOffset: Animatable<Float, AnimationVector1D>,
) {
    BoxWithConstraints {
        // This is the whole box's maxWidth, not one card's share, so every card receives the same
        // wPx.
        val widthPx = constraints.maxWidth
        val wPx = widthPx.toFloat()

        // Render Stacked
        if (stacked) {
            Column(
                verticalArrangement = Arrangement.spacedBy(Spacing.gap),
                horizontalAlignment = Alignment.Start,
            ) {
                // Weight 1 on each card splits the row's width evenly between its two seats.
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                    // Row: 0, 1
                    renderCard(contentAlignment, players, seatContent, fillPalette, stacked, wPx, 0, Modifier.weight(1f))
                    renderCard(contentAlignment, players, seatContent, fillPalette, stacked, wPx, 1, Modifier.weight(1f))
                }

                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                    // Row: 2, 3
                    renderCard(contentAlignment, players, seatContent, fillPalette, stacked, wPx, 2, Modifier.weight(1f))
                    renderCard(contentAlignment, players, seatContent, fillPalette, stacked, wPx, 3, Modifier.weight(1f))

                }

            }
        }
        // Render Side By Side
        else {
            // Side by side uses wider spacing and centres the cards vertically, and seats 2 and 3
            // are never rendered.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.inset + Spacing.gap),
                verticalAlignment = Alignment.CenterVertically
            ) {

                renderCard(contentAlignment, players, seatContent, fillPalette, stacked, wPx, 0, Modifier.weight(1f)) // Slot 0

                renderCard(contentAlignment, players, seatContent, fillPalette, stacked, wPx, 1, Modifier.weight(1f)) // Slot 1
            }
        }

        // The ring is emitted last inside the box, so it is drawn over the cards.
        val progressCircleSize = if (stacked) 56.dp else 60.dp
        val process = cardOffset.asState()

        // 3. VS RING
        ProgressBar(
            modifier = Modifier.graphicsLayer(GraphicsLayerAnimation(ringOffset, 12)),
            size = progressCircleSize,
            progress = process,
        )
    }
}

@Composable
fun renderCard(
    offset: List<Animatable<Float, AnimationVector1D>>,
    players: List<ArenaPlayer>,
    seatContent: ((Int) -> (@Composable () -> Unit)?)?,
    fillPalette: String,
    stacked: Boolean,
    wPx: Float,
    reversed: Int,
    modifier: Modifier
) {
    // Taking the index modulo the palette size keeps any seat in range, so with two colours seat 3
    // takes colour 1.
    val cardReversed = paletteColor[reversed % paletteColor.size]
    // Even seats (0 and 2) pass true as the last argument, and odd seats pass false.
    val scope = modifier.graphicsLayer(
        SlideRotateLayerBlock(offset, reversed, wPx, reversed % 2 == 0)
    )
    // getOrNull returns null for a seat with no player, so two players in the stacked grid leave
    // seats 2 and 3 null while their cards are still drawn.
    val seat = players.getOrNull(reversed)
    PlayerCard(
        players = seat,
        cardReversed,
        modifier = scope,
        TeamSize = stacked,
        fillPalette, content = seatContent?.invoke(reversed)
    )
}
