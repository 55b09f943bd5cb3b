/*
 * Draws the quest track inside a BoxWithConstraints scope: a Canvas paints the progress line
 * across the full width, then each node becomes a column shifted into its own equal-width slot.
 * Each node's won flag picks its colors, badge and label tint, and the first unwon node is treated
 * as current. Only the current node reacts to indicatorFraction, which drives its tile scale and
 * the bob of the hand below it. Tapping any tile passes that node's GameType to onStepClick.
 */
package app.quest

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalritec.khelwala.core.model.GameType
import app.helpers.gameTypeIconRes
import app.helpers.gameTypeLabelRes
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.quest.QuestNode as StarterQuestNode

/**
 * Content of the quest track: one column per quest node, each with a
 * clickable game-type tile, the game label and, for the current node,
 * a pointing hand below the label. Won nodes carry a ✓ badge.
 */
class QuestTrackContent(
    private val quest: StarterQuestState2,
    private val itemSize: Dp,
    private val indicatorFraction: Float,
    private val onStepClick: (GameType) -> Unit,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(
        scope: BoxWithConstraintsScope,
    ) {
        val nodes = quest.nodes
        // Clamping to one keeps the division below from dividing by zero when the quest has no
        // nodes; stepWidth is then the full width and the loop draws nothing. With a 300dp track
        // and 5 nodes, each slot is 60dp.
        val nodeCount = nodes.size.coerceAtLeast(1)
        // Even split across the track.
        val stepWidth: Dp = scope.maxWidth / nodeCount

        Canvas(modifier = Modifier.fillMaxWidth().height(itemSize)) {
            // The ProgressLine is built with the same stepWidth the node columns use, then run
            // against this Canvas's draw scope.
            ProgressLine(stepWidth, quest)(this)
        }

        nodes.forEachIndexed { index, node ->
            val nodeType = GameType.fromId(node.gameType)
            val label = stringResource(gameTypeLabelRes(nodeType))
            // The current (active) node is the first not-yet-won node.
            val firstUnwon = nodes.indexOfFirst { n: StarterQuestNode -> !n.won }
            // indexOfFirst returns -1 when every node is won, so then no node is current. For won
            // flags [true, true, false, false], firstUnwon is 2 and only the third node gets the
            // current styling.
            val isCurrent = index == firstUnwon
            // Node description: the game label followed by the node's state.
            val nodeDescription =
                stringResource(
                    2131690101,
                    label,
                    stringResource(
                        when {
                            // Won is tested before current, so the state string comes from the
                            // won, current or remaining resource in that order.
                            node.won -> 2131690104
                            isCurrent -> 2131690103
                            else -> 2131690102
                        }
                    ),
                )
            // Each column starts at index times stepWidth, e.g. index 3 with 60dp slots starts at
            // 180dp; merging descendants makes the column one accessibility node read as
            // nodeDescription, so the icon below carries no description.
            Column(
                modifier = Modifier
                    .offset(x = stepWidth * index, y = 0.dp)
                    .width(stepWidth)
                    .semantics(mergeDescendants = true) { contentDescription = nodeDescription },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(itemSize)
                        .graphicsLayer {
                            // The current tile scales from 1 to 1.2 as indicatorFraction goes from
                            // 0 to 1, e.g. 1.1 at 0.5; as a layer transform it enlarges the drawn
                            // tile, clip and border without changing layout size, so neighbouring
                            // nodes stay put.
                            if (isCurrent) {
                                scaleX = 1f + 0.2f * indicatorFraction
                                scaleY = 1f + 0.2f * indicatorFraction
                            }
                        }
                        .clip(AppShapes.tile)
                        .background(if (node.won) AppColors.gold else if (isCurrent) AppColors.white else AppColors.surfaceDim)
                        .border(Dimens.border, if (node.won) AppColors.playDepth else if (isCurrent) AppColors.gold else AppColors.outline, AppShapes.tile)
                        .clickable { onStepClick(nodeType) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Icons of nodes that are neither won nor current are drawn at half opacity.
                    Image(
                        painter = painterResource(gameTypeIconRes(nodeType)),
                        contentDescription = null,
                        modifier = Modifier.size(34.dp).graphicsLayer { alpha = if (node.won || isCurrent) 1f else 0.5f },
                    )

                    // Completed nodes get a ✓ badge in the tile's top-end corner.
                    if (node.won) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 6.dp, y = (-6).dp)
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(AppColors.success),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = "✓",
                                color = AppColors.white,
                                style = Typography.labelSmall,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(Spacing.xs))
                // A single ellipsized line keeps long labels inside the slot width.
                Text(
                    text = label,
                    color = if (node.won) AppColors.gold else AppColors.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = Typography.labelSmall,
                )

                // The current node gets a pointing hand below its label.
                if (isCurrent) {
                    // The hand's vertical offset is 8 × indicatorFraction − 6 dp, moving from −6dp
                    // at 0 to +2dp at 1, with −2dp at 0.5.
                    Text(
                        text = "👆",
                        modifier = Modifier.offset(y = ((8 * indicatorFraction).dp - 6.dp)),
                        style = Typography.bodyLarge,
                    )
                }
            }
        }
    }
}
