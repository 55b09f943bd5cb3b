/*
 * Renders a starter quest card with a title and body that change once the reward is punched, a
 * chest graphic, a track of quest nodes and a claim button. StarterQuestCard decides completion
 * from the server flag or the completed-node count. It runs glow, bob and wiggle animations and
 * passes the bob value down to QuestTrack. The chest records its position in the root so the claim
 * handler gets its on-screen location. QuestTrack and Chest hand their layout and canvas scopes to
 * QuestTrackContent and drawChest.
 */
package app.quest

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.ClaimHandler
import app.quest.StarterQuestState2 as StarterQuestState
import app.ui.game.ChunkyButton
import app.ui.theme.HubBrushes
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import kotlin.math.min

@Composable
internal fun StarterQuestCard(
    quest: StarterQuestState,
    reduceMotion: Boolean,
    onOpenGame: (String) -> Unit,
    onClaim: ClaimHandler,
    claiming: Boolean,
    punched: Boolean,
    modifier: Modifier = Modifier,
) {
    // Updated on every layout pass by the chest's onGloballyPositioned callback; a claim made
    // before the first layout would pass Offset.Zero.
    val chestPosition = remember { mutableStateOf(Offset.Zero) }
    // With an empty node list, 0 >= 0 holds, so the quest counts as complete even without the
    // server flag.
    val complete = quest.serverComplete || quest.countCompletedNodes() >= quest.nodes.size
    // Static glow strength, used when motion is reduced and the reward is still unclaimed, or as 0
    // whenever there is nothing to claim.
    val glowTarget = if (complete && !quest.claimed) 0.8f else 0f
    // The glow pulses while the reward is ready to be claimed.
    val glow = if (!reduceMotion && complete && !quest.claimed) {
        // This transition is only composed while the reward is claimable and motion is allowed; it
        // swings between 0.3 and 1 every 800 ms, then reverses.
        rememberInfiniteTransition(label = "questGlow").animateFloat(
            initialValue = 0.3f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
            label = "questGlowA",
        ).value
    } else {
        glowTarget
    }
    // A single transition drives both the bob and the wiggle, and it keeps running even when
    // reduceMotion is set; only the values read from it are replaced below.
    val pulseTransition = rememberInfiniteTransition(label = "quest")
    val pulse = pulseTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(650, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "bob",
    )
    val wiggle = pulseTransition.animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(260), RepeatMode.Reverse),
        label = "wiggle",
    )
    // Under reduced motion the track gets a fixed mid-range 0.5 instead of the animated 0..1 bob.
    val trackPulse = if (reduceMotion) 0.5f else pulse.value

    Column(
        modifier = modifier
            .fillMaxWidth()
            .drawBehind { drawQuestGlow(glow) }
            .clip(AppShapes.card)
            .background(HubBrushes.card)
            .border(Dimens.borderWidth, AppColors.outline.copy(alpha = 0.5f), AppShapes.card)
            .padding(Spacing.large),
    ) {
        Row {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (punched) {
                        stringResource(id = R.string.quest_title_claimed)
                    } else {
                        // The count shown is capped at 3, so a quest with 5 completed nodes still
                        // reads as 3.
                        stringResource(
                            id = R.string.quest_title_progress,
                            min(quest.countCompletedNodes(), 3),
                        )
                    },
                    color = AppColors.textPrimary,
                    style = Typography.title,
                )
                Spacer(Modifier.height(Spacing.small))
                Text(
                    text = if (punched) {
                        stringResource(id = R.string.quest_body_claimed)
                    } else {
                        stringResource(id = R.string.quest_body_reward)
                    },
                    color = AppColors.textSecondary,
                    style = Typography.body,
                )
                if (!punched) {
                    Text(
                        text = stringResource(R.string.quest_hint),
                        color = AppColors.textMuted,
                        style = Typography.caption,
                    )
                }
            }

            // The chest wiggles only after at least two nodes are complete, only while it is not
            // yet punched, and only when motion is allowed; otherwise its rotation stays at 0.
            val chestWiggle = if (!reduceMotion && !punched && quest.countCompletedNodes() >= 2) {
                wiggle.value
            } else {
                0f
            }

            Chest(
                open = punched,
                wiggle = chestWiggle,
                modifier = Modifier
                    .size(84.dp, 72.dp)
                    .onGloballyPositioned { chestPosition.value = it.positionInRoot() },
            )
        }

        Spacer(Modifier.height(Spacing.large))

        QuestTrack(
            quest = quest,
            trackPulse = trackPulse,
            onStepClick = onOpenGame,
        )

        // Needs all three conditions, so the button disappears once the state says claimed or once
        // the card is locally punched, whichever comes first.
        if (complete && !quest.claimed && !punched) {
            Spacer(Modifier.height(Spacing.medium))
            ChunkyButton(
                text = stringResource(R.string.quest_cta, 150),
                onClick = {
                    onClaim.claim(chestPosition.value)
                },
                modifier = Modifier.fillMaxWidth(),
                style = ButtonStyle.Play,
                loading = claiming,
                height = Dimens.buttonHeight,
            )
        }
    }
}

@Composable
internal fun QuestTrack(
    quest: StarterQuestState,
    trackPulse: Float,
    onStepClick: (String) -> Unit,
) {
    val nodeSize = 52.dp
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp + nodeSize),
    ) {
        // QuestTrackContent returns a function that is invoked right away with the
        // BoxWithConstraints scope; node clicks are turned into the node's id before reaching
        // onStepClick.
        QuestTrackContent(quest, nodeSize, trackPulse) { onStepClick(it.id) }(this)
    }
}

@Composable
internal fun Chest(
    open: Boolean,
    wiggle: Float,
    modifier: Modifier,
) {
    // rotationZ is in degrees, so a wiggle between -1 and 1 tilts the chest by at most one degree
    // either way.
    Canvas(modifier = modifier.graphicsLayer { rotationZ = wiggle }) {
        drawChest(open)
    }
}
