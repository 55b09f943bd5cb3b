/*
 * Renders one match card as a lazy-list item that can fade in. Its alpha animatable starts at 1 or
 * 0, and a launched effect hands that animatable, the seen set and the item's index to
 * TileRevealAnimation. The card's graphics layer reads that animatable, so whatever the effect
 * animates drives the card's visibility.
 */
package feature.history.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import app.onboarding.GraphicsLayerAnimation
import app.ui.theme.Spacing
import java.time.ZoneId

class EnterOnceItem(
    private val item: GameHistory2,
    private val zone: ZoneId,
    private val index: Int,
    private val seen: HashSet<String>,
    private val animate: Boolean
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val placementModifier = with(scope) {
            Modifier.padding(horizontal = Spacing.screenHorizontal).animateItemPlacement()
        }
        // Starts fully visible when animate is set or the item was already seen.
        val alphaTarget = if (animate || seen.contains(item.historyId)) 1f else 0f
        // Remembered per history id, so a slot reused for another id gets a fresh animatable at
        // that id's starting alpha instead of keeping the previous card's value.
        val alphaState = remember(item.historyId) { Animatable(alphaTarget) }

        // TileRevealAnimation is the effect's coroutine body and restarts only when the history id
        // changes.
        LaunchedEffect(item.historyId, TileRevealAnimation(seen, item.historyId, alphaState, index))

        MatchCard(
            item = item,
            zone = zone,
            modifier = placementModifier.graphicsLayer(
                GraphicsLayerAnimation(alphaState, 7)
            )
        )
    }
}
