/*
 * Renders the game catalog as a grid of pressable cards in two sections: the main catalog first,
 * then a titled mind-games section. GameCatalogGrid passes each list to GameRows, which splits it
 * into rows of two and gives every GameCard a running index. The mind section's indexes continue
 * from the main catalog, so the staggered entrance keeps counting across both sections. Each card
 * animates an Animatable from 0 to 1 after a delay that grows with its index, and it colours its
 * surface by whether the type is live. StatusBadge is a separate pill that shows live or idle
 * state.
 */
package app.difficulty

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import app.helpers.gameTypeLabelRes
import app.onboarding.GraphicsLayerAnimation
import app.ui.game.Pressable3D
import app.ui.game.rememberReduceMotion
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.HubBrushes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import kotlinx.coroutines.delay

@Composable
fun GameCard(
    type: GameType,
    index: Int,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier
) {
    val reduceMotion = rememberReduceMotion()
    // Under reduced motion the value starts at 1, so the card is fully shown at once and the
    // effect below does nothing; remember has no key, so reduceMotion is only read here on first
    // composition.
    val entrance = remember { Animatable(if (reduceMotion) 1f else 0f) }

    // Staggered entrance animation, skipped when reduced motion is on
    LaunchedEffect(Unit) {
        if (!reduceMotion) {
            // Each index adds 65 ms, so the card at index 5 waits 325 ms before its spring starts.
            delay(index * 65L)
            with(entrance) {
                animateTo(1f, spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessMediumLow))
            }
        }
    }

    val label = stringResource(gameTypeLabelRes(type))
    val cardShape = AppShapes.cardShape

    // The live flag chooses both the face colour and the shadow colour, so live and idle cards
    // differ in colour and in depth.
    Pressable3D(
        onClick = onOpen,
        modifier = modifier
            .aspectRatio(0.86f)
            .graphicsLayer { GraphicsLayerAnimation(entrance, 2)(this) },
        face = HubBrushes.cardBrush,
        label = label,
        offset = Dimens.pressDepth,
        shape = cardShape,
        color = if (type.live) AppColors.liveStart else AppColors.idleStart,
        shadow = if (type.live) AppColors.liveEnd else AppColors.idleEnd,
    ) {
        GameCardContent(label, type)
    }
}

@Composable
fun GameCatalogGrid(
    modifier: Modifier = Modifier,
    onOpenGame: (GameType) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.rowGap)
    ) {
        GameRows(GameType.catalog, onOpenGame)

        Spacer(Modifier.height(Spacing.smallGap))
        Text(
            stringResource(R.string.games_mind_section),
            color = AppColors.titleColor,
            style = Typography.titleStyle
        )
        Text(
            stringResource(R.string.games_mind_subtitle),
            color = AppColors.mutedColor,
            style = Typography.mutedStyle
        )

        // Passing the main catalog's size as the offset continues the stagger; with six main
        // games, the first mind card gets index 6 and waits 390 ms.
        GameRows(GameType.mindCatalog, onOpenGame, GameType.catalog.size)
    }
}

@Composable
private fun GameRows(
    types: List<GameType>,
    onOpenGame: (GameType) -> Unit,
    indexOffset: Int = 0
) {
    val context = LocalContext.current
    // chunked(2) turns five types into rows [a,b], [c,d], [e], so only the last row can hold a
    // single card.
    types.chunked(2).forEachIndexed { rowIndex, row ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.rowGap)
        ) {
            row.forEachIndexed { colIndex, type ->
                val gameLabel = stringResource(gameTypeLabelRes(type))
                val contentDesc = stringResource(R.string.desc_open_mode, gameLabel)
                GameCard(
                    type = type,
                    index = rowIndex * 2 + indexOffset + colIndex,
                    onOpen = { onOpenGame(type) },
                    modifier = Modifier.weight(1f)
                )
            }
            // The weighted spacer takes the empty second slot, so a lone card keeps half width and
            // does not stretch across the row.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
fun StatusBadge(
    live: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = Modifier
            .clip(AppShapes.pillShape)
            .background(if (live) AppColors.badgeLive else AppColors.badgeIdle)
            .padding(horizontal = Spacing.smallGap, vertical = Spacing.verticalPad)
            .wrapContentSize(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the live badge gets the small round dot, sized to smallGap and kept square by
        // aspectRatio(1f).
        if (live) {
            Box(
                Modifier
                    .padding(end = Spacing.dotEnd)
                    .clip(AppShapes.pillShape)
                    .background(AppColors.liveBadgeBg)
                    .height(Spacing.smallGap)
                    .aspectRatio(1f)
            )
        }
        val text = stringResource(if (live) R.string.badge_live else R.string.badge_idle)
        Text(
            text,
            color = if (live) AppColors.liveBadgeText else AppColors.mutedColor,
            style = Typography.badgeStyle
        )
    }
}
