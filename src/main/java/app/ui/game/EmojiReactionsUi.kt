/*
 * Shows emoji reactions for a game screen. EmojiReactionHost wraps a caller-supplied button and
 * opens a focusable popup picker. EmojiPicker sends the chosen emoji, or toggles mute, through
 * EmojiChatState. EmojiBubbleLayer draws one fading bubble per entry in state.reactions, each
 * removing itself from that list once its animation ends. Bubbles sit above the sender's rectangle
 * in recentEmojis, or at a fixed fraction of the stage when none is recorded.
 * rememberEmojiReactions builds one EmojiChatState per channel and disposes it when the channel
 * changes or leaves composition.
 */
package app.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.R
import reaction.Emoji
import reaction.EmojiChannel
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * Size of each picker cell; the picker is six cells wide to match the rows of six built from
 * Emoji.all.
 */
private val emojiSize = Dimens.touchTarget

//region ---- Composables ----

@Composable
internal fun EmojiReactionHost(
    state: EmojiChatState,
    button: @Composable (onPlusTap: () -> Unit) -> Unit
) {
    // The Popup is placed against this Box's bounds, so the picker is positioned relative to the
    // button.
    Box {
        // The caller's button gets a callback that toggles the picker.
        button { state.pickerVisible.value = !state.pickerVisible.value }

        // The picker exists only while pickerVisible is true, and onDismissRequest sets it back to
        // false.
        if (state.pickerVisible.value) {
            val density =
            LocalDensity.current
            // The margin is converted to pixels here because the position provider receives it as
            // a pixel value; remember keyed on vPad rebuilds the provider only when that pixel
            // value changes.
            val vPad = with(density) { Spacing.medium.roundToPx() }
            val position =
                remember(vPad) { PopupMarginPositionProvider(vPad) }
            // A focusable popup takes focus, so a back press or an outside tap reaches
            // onDismissRequest.
            val props =
                PopupProperties(
                    focusable = true
                )
            Popup(
                onDismissRequest = { state.pickerVisible.value = false },
                properties = props,
                popupPositionProvider = position
            ) {
                EmojiPicker(state)
            }

        }
    }
}

// Tracks the stage's window position and size and renders one bubble per reaction
@Composable
fun EmojiBubbleLayer(state: EmojiChatState?, modifier: Modifier = Modifier.fillMaxSize()) {
    // With no state nothing is drawn, which covers rememberEmojiReactions returning null for a
    // missing channel.
    if (state == null) return

    // Stage origin in window coordinates; each bubble subtracts it from its anchor rectangle to
    // get stage-local coordinates.
    var stageTopLeft by remember { mutableStateOf(Offset.Zero) }
    var stageSize by remember { mutableStateOf(IntSize.Zero) }

    Box(
        modifier.onGloballyPositioned { c ->
            val p = c.positionInWindow()
            // Updated on every layout pass, so bubbles follow the stage if it moves or resizes.
            stageTopLeft = Offset(p.x, p.y)
            stageSize = IntSize(c.size.width, c.size.height)
        }
    ) {
        // key(item.id) ties each bubble's Animatable and LaunchedEffect to its own item, so
        // removing one reaction does not restart the others.
        state.reactions.forEach { item ->
            key(item.id) {
                val reactionUserId = item.userId
                // Null when no rectangle is recorded for this user; the bubble then falls back to
                // a stage fraction.
                val anchorRect = state.recentEmojis[reactionUserId]
                val isMe = reactionUserId == state.userId

                ReactionBubble(
                    item = item,
                    anchorRect = anchorRect,
                    stageTopLeft = stageTopLeft,
                    stageSize = stageSize,
                    isMe = isMe,
                    onDone = { state.reactions.remove(item) }
                )
            }
        }
    }
}

@Composable
fun ReactionBubble(
    item: FeedItem,
    anchorRect: Rect?,
    stageTopLeft: Offset,
    stageSize: IntSize,
    isMe: Boolean,
    onDone: () -> Unit
) {
    // One value drives the bubble's opacity, slide and scale together.
    val alpha = remember { Animatable(0f) }
    // Runs once per bubble: fade in, fade out, then report completion.
    LaunchedEffect(Unit) {
        alpha.animateTo(1f)
        alpha.animateTo(0f)
        onDone()
    }
    // Half of this distance is how far left of the target the bubble starts its slide.
    val pillPx = with(LocalDensity.current) { 48.dp.toPx() }   // approximate content size

    var bubbleSize by remember { mutableStateOf(IntSize.Zero) }


    // With an anchor centred at x=300 and stageTopLeft.x=100, the target is 200 inside the stage;
    // without an anchor on a 1000px-wide stage it is 500.
    val targetX =
        if (anchorRect != null) anchorRect.center.x - stageTopLeft.x else stageSize.width / 2f
    // Without an anchor on a 1000px-tall stage, the user's own reactions land at y=800 and others'
    // at y=200; with an anchor the target is the anchor's top edge.
    val targetY =
        if (anchorRect != null) anchorRect.top - stageTopLeft.y else stageSize.height * if (isMe) .8f else .2f
    Box(
        Modifier
            .onSizeChanged { bubbleSize = it }
            .graphicsLayer {
                // animate from start to target
                val p = alpha.value
                // Subtracting half the measured width centres the bubble on targetX. With
                // pillPx=144, targetX=200 and a 120px bubble, the bubble's left edge moves from 68
                // at p=0 to 140 at p=1.
                translationX = lerp(targetX - pillPx / 2f, targetX, p) - bubbleSize.width / 2f  // pill-size approximate
                // The bubble starts 80px above the target and moves down onto it as p rises.
                translationY = lerp(targetY - 80f, targetY, p)
                scaleX = lerp(0.7f, 1f, p)
                scaleY = lerp(0.7f, 1f, p)
                this.alpha = p
            }
            .shadow(6.dp, AppShapes.pillShape)
            .clip(AppShapes.pillShape)
            .background(AppColors.bubbleBackground)
            .padding(horizontal = Spacing.medium, vertical = Spacing.small),
        contentAlignment = Alignment.Center
    ) {
        // Branch order: reactions with no emoji character show their label text, mapped ones play
        // a Lottie asset, and the rest show the raw glyph.
        val assets = iconFor(item.emoji)
        val isEmoji = item.emoji.emoji != null

        when {
            !isEmoji -> {
                item.emoji.label.let {
                    // label is a string resource id, resolved here for display.
                    Text(stringResource(it), color = AppColors.chipText, maxLines = 1, style = Typography.label)
                }
            }

            assets != null -> {
                KwLottie(
                    anim = assets,
                    modifier = Modifier.size(40.dp),
                    isPlaying = true,
                    contentDescription = stringResource(item.emoji.label)
                )
            }

            else -> Text(item.emoji.emoji ?: "", fontSize = 30.sp)
        }
    }
}
// Picker UI with mute toggle
@Composable
private fun EmojiPicker(state: EmojiChatState) {
    // floating card
    Column(
        modifier = Modifier
            .shadow(8.dp, AppShapes.cardShape)
            .clip(AppShapes.cardShape)
            .background(AppColors.cardBackground)
            .padding(Spacing.medium)
            .width(emojiSize * 6)
    ) {
        // grid
        Emoji.all.chunked(6).forEach { row ->
            Row {
                // Each tap sends immediately and leaves the picker open.
                row.forEach { e ->
                    val desc = stringResource(e.label)
                    Box(
                        Modifier
                            .size(emojiSize)
                            .clip(CircleShape)
                            .clickable { state.sendEmoji(e) }
                            .semantics { contentDescription = desc },
                        contentAlignment = Alignment.Center
                    ) { Text(e.emoji ?: "", fontSize = 26.sp) }
                }
            }
        }
        // Separates the glyph grid from the text-chip section below.
        Spacer(Modifier.size(Spacing.small))
        // Animated emoji, two per row
        Emoji.animated.chunked(2).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.small),
                modifier = Modifier.padding(vertical = Spacing.xs)
            ) {
                // weight(1f) gives each chip half of its row; a lone chip in the last row fills
                // the whole row.
                row.forEach { e ->
                    val description = stringResource(e.label)
                    Text(
                        description,
                        color = AppColors.chipText,
                        maxLines = 1,
                        style = Typography.label,
                        modifier = Modifier
                            .weight(1f)
                            .clip(AppShapes.pillShape)
                            .background(AppColors.chipBackground)
                            .clickable { state.sendEmoji(e) }
                            .padding(Spacing.medium, Spacing.small)
                    )
                }
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = Spacing.small)
        ) {
            Text(
                stringResource(R.string.mute_emoji_show),
                color = AppColors.labelText,
                style = Typography.label,
                modifier = Modifier.weight(1f)
            )
            // checked is read from isMuted() on each recomposition, and changes go only through
            // toggleMute().
            Switch(
                checked = state.isMuted(),
                onCheckedChange = { state.toggleMute() },
                colors = SwitchDefaults.colors(checkedTrackColor = AppColors.accent)
            )
        }
    }
}

/**
 * Only these three emoji have animation assets; every other emoji returns null and falls through
 * to the text or glyph branches.
 */
private fun iconFor(emoji: Emoji): EmojiAsset? = when (emoji) {
    Emoji.Cool -> EmojiAsset.Cool
    Emoji.Heart -> EmojiAsset.Heart
    Emoji.Dice -> EmojiAsset.Dice
    else -> null
}
//endregion


//region ---- Remember helper with auto-dispose ----

@Composable
fun rememberEmojiReactions(
    channel: EmojiChannel?,
    myUserId: String
): EmojiChatState? {
    if (channel == null) return null
    // The state is given the application context rather than the hosting activity.
    val ctx = LocalContext.current.applicationContext
    // Create or update state whenever channel changes
    val state = remember(channel) { EmojiChatState(ctx, myUserId, channel) }
    // Dispose when channel changes or composable leaves
    DisposableEffect(channel) {
        // onDispose captures the state built for the old channel, so that instance is disposed
        // before its replacement is used.
        onDispose { state.dispose() }
    }
    return state
}
//endregion
