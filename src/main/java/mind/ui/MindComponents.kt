/*
 * Compose pieces for a two-seat duel screen: seat avatars, score and timer badges, a digit keypad,
 * speech bubbles, star ratings, a checker grid, bot portraits and two animation modifiers.
 * DuelTopBar puts these together, placing SeatAvatar, the name and rating, and TimerPill in one
 * row, with ScoreBox entries in the row below. ScoreBox applies popOn with its text as the key, so
 * a change of score re-runs the scale pulse. popOn and shakeOn each keep an Animatable across
 * recompositions, restart it from a LaunchedEffect when their key changes, and do nothing when
 * rememberReduceMotion reports reduced motion.
 */
package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.R
import app.ui.game.KwAvatar
import app.ui.game.KwBotFace
import app.ui.game.Pressable3D
import app.ui.game.rememberReduceMotion
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.HubBrushes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import game.MindBot

/** A seat's avatar: computer seats with a tint get a bot face, every other seat the player avatar. */
@Composable
fun SeatAvatar(seat: PlayerState2?, size: Dp, tint: Color? = null) {
    // botTint is read once into a local, so the null check below smart-casts it for
    // Color(tintCode).
    val tintCode = seat?.botTint
    if (seat != null && seat.isComputer && tintCode != null) {
        // Bot face on a circle in the bot's own tint.
        val botColor = Color(tintCode)
        // The bot face fills 80% of a circle, and that circle's background is the tint at 25%
        // alpha. The tint argument is ignored in this branch.
        Box(
            Modifier.size(size).clip(CircleShape).background(botColor.copy(alpha = 0.25f)),
            contentAlignment = Alignment.Center,
        ) {
            KwBotFace(botColor, Modifier.fillMaxSize(0.8f))
        }
    } else {
        // A null seat passes null for avatar, name and key. Computer seats without a botTint land
        // here too, with isBot set to true.
        KwAvatar(
            seat?.avatar,
            seat?.name,
            fallbackKey = seat?.id,
            size = size,
            ring = tint,
            isBot = seat?.isComputer == true,
        )
    }
}

/**
 * The width is fixed at 64dp, so both boxes keep the same size whatever the text length. When led
 * is set, the background and text colours are swapped for the highlight pair.
 */
@Composable
fun ScoreBox(text: String, led: Boolean) {
    Text(
        text = text,
        modifier = Modifier
            .popOn(text)
            .width(64.dp)
            .clip(AppShapes.key)
            .background(if (led) AppColors.highlight else AppColors.surface)
            .padding(vertical = Spacing.inset),
        textAlign = TextAlign.Center,
        color = if (led) AppColors.accentText else AppColors.textPrimary,
        style = Typography.numeric,
    )
}

/**
 * The two weighted columns split the width left over by the avatars, spacers and timer. Both sides
 * use the same avatar size and gap, so the timer sits at the centre.
 */
@Composable
fun DuelTopBar(
    left: PlayerState2?,
    right: PlayerState2?,
    timeLeftSec: Int?,
    leftScore: String,
    rightScore: String,
    timerWarning: Boolean,
) {
    val avatarSize = Dimens.avatarSize
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Left seat: avatar beside the name/rating
            SeatAvatar(left, avatarSize, AppColors.highlight)
            Spacer(Modifier.width(Spacing.gap))
            // weight(1f) lets a long name shrink to an ellipsis instead of pushing the timer
            // aside.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    left?.name ?: "",
                    color = AppColors.textPrimary,
                    style = Typography.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // A missing seat or rating shows a dash.
                Text(left?.rating?.toString() ?: "—", color = AppColors.scoreAccent, style = Typography.score)
            }
            TimerPill(timeLeftSec, timerWarning)
            // Right seat: name/rating beside the avatar (mirrored order)
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    right?.name ?: "",
                    textAlign = TextAlign.End,
                    color = AppColors.textPrimary,
                    style = Typography.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(right?.rating?.toString() ?: "—", color = AppColors.scoreAccent, style = Typography.score)
            }
            Spacer(Modifier.width(Spacing.gap))
            SeatAvatar(right, avatarSize)
        }
        Spacer(Modifier.height(Spacing.gapSmall))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
            // The left box is always drawn highlighted and the right never is. The weighted spacer
            // pushes the two boxes to the outer edges.
            ScoreBox(leftScore, true)
            Spacer(Modifier.weight(1f))
            ScoreBox(rightScore, false)
        }
    }
}

@Composable
fun MindKeypad(onKey: KeyFunctionRef, onClear: () -> Unit, enabled: Boolean) {
    // Four rows of three keys. The characters 'S' and '<' are only markers for the shuffle and
    // backspace keys, which are labelled from string resources.
    val rows = listOf(listOf('1', '2', '3'), listOf('4', '5', '6'), listOf('7', '8', '9'), listOf('S', '0', '<'))
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
        rows.forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                row.forEach { key ->
                    val label = when (key) {
                        'S' -> stringResource(R.string.mind_shuffle_short)
                        '<' -> stringResource(R.string.mind_backspace)
                        else -> key.toString()
                    }
                    // The S and < keys are action keys and get their own colours, distinct from the digits.
                    val action = key == 'S' || key == '<'
                    // Every key gets weight(1f) so the three columns are equal. The enabled flag
                    // applies to every key at once. Key presses are passed to KeypadKeyHandler
                    // together with both callbacks, and onClear is not called directly here.
                    Pressable3D(
                        shadow = if (action) AppColors.keyActionColor else AppColors.keyColor,
                        face = if (action) HubBrushes.keyActionBrush else HubBrushes.keyBrush,
                        shape = AppShapes.key,
                        offset = Dimens.keyElevation,
                        enabled = enabled,
                        onClick = KeypadKeyHandler(key, onClear, onKey),
                        modifier = Modifier.weight(1f).height(56.dp),
                        label = label,
                    ) {
                        Text(label, color = AppColors.textPrimary, style = Typography.title)
                    }
                }
            }
        }
    }
}

@Composable
fun SpeechBubble(text: String, modifier: Modifier = Modifier, fill: Color = AppColors.surfaceDim) {
    // The caller's modifier comes first, so size and placement act on the outer box. The padding
    // is applied after the background, so the fill covers it.
    Text(
        text = text,
        modifier = modifier
            .clip(AppShapes.rounded)
            .background(fill)
            .padding(horizontal = Spacing.bubbleHorizontal, vertical = Spacing.gap),
        color = AppColors.accentText,
        style = Typography.body,
    )
}

/** A 0..5 score shown as five stars. */
@Composable
fun Stars(score: Int, activeColor: Color = AppColors.starOn) {
    Row(horizontalArrangement = Arrangement.Start) {
        // Star i is lit when i < score. For example, score 3 lights indices 0 to 2. A score of 0
        // or below lights none, and any score of 5 or more lights all five.
        repeat(5) { i ->
            Icon(
                Icons.Rounded.Star,
                contentDescription = null,
                modifier = Modifier.size(Dimens.starSize),
                tint = if (i < score) activeColor else AppColors.starDim,
            )
        }
    }
}

@Composable
fun TimerPill(timeLeftSec: Int?, led: Boolean) {
    // Seconds become minutes and zero-padded seconds. For example, 125 gives 125/60 = 2 and 125%60
    // = 5, so "2:05". Minutes are not capped, so 3600 gives "60:00". Null shows a dashed
    // placeholder.
    val label = timeLeftSec?.let { "%d:%02d".format(it / 60, it % 60) } ?: "–:––"
    Text(
        text = label,
        modifier = Modifier
            .clip(AppShapes.chip)
            .background(if (led) AppColors.accentSurface else AppColors.surfaceDim)
            .padding(horizontal = Spacing.pillHorizontal, vertical = Spacing.gapSmall),
        color = if (led) AppColors.textPrimary else AppColors.accentText,
        style = Typography.numeric,
    )
}

@Composable
fun GridCanvas(modifier: Modifier) {
    Canvas(modifier) {
        // Each cell's side is the border width in pixels. Cells where the column and row indices
        // have the same parity are filled. For example, with 2px cells, x=4 and y=2 give column 2
        // and row 1, which differ in parity, so that cell stays transparent. The cell at (0,0) is
        // always filled.
        val cell = Dimens.borderWidth.toPx()
        var y = 0f
        // The <= bounds also draw a cell starting exactly on the far edge.
        while (y <= size.height) {
            var x = 0f
            while (x <= size.width) {
                val on = (x / cell).toInt() % 2 == (y / cell).toInt() % 2
                drawRect(if (on) AppColors.highlight else Color.Transparent, Offset(x, y), Size(cell, cell))
                x += cell
            }
            y += cell
        }
    }
}

@Composable
fun BotPortrait(bot: MindBot, modifier: Modifier = Modifier, size: Dp, greyed: Boolean = false) {
    // Greyed lowers the background alpha from 0.22 to 0.12 and the border alpha from 0.7 to 0.2.
    // It also swaps the face colour for dimmedTint drawn at 0.8 layer alpha.
    val color = Color(bot.tint)
    Box(
        modifier
            .size(size)
            .clip(AppShapes.rounded)
            .background(color.copy(alpha = if (greyed) 0.12f else 0.22f))
            .border(Dimens.borderWidth, color.copy(alpha = if (greyed) 0.2f else 0.7f), AppShapes.rounded),
        contentAlignment = Alignment.Center,
    ) {
        KwBotFace(
            if (greyed) AppColors.dimmedTint else color,
            Modifier
                .fillMaxSize(0.78f)
                .graphicsLayer { alpha = if (greyed) 0.8f else 1f },
        )
    }
}

/** Pulses the scale whenever [key] changes, unless motion is reduced. */
@Composable
fun Modifier.popOn(key: Any?): Modifier {
    val reduce = rememberReduceMotion()
    // The remembered Animatable keeps its value across recompositions. Only the LaunchedEffect
    // below moves it.
    val scale = remember { Animatable(1f) }
    // LaunchedEffect also runs on first composition, so the pulse plays when the element appears.
    // A new key cancels any pulse still running and starts again from 0.86. The effect is not
    // keyed on reduce, so a change to that setting only takes effect at the next key change.
    LaunchedEffect(key) {
        if (!reduce) {
            scale.snapTo(0.86f)
            scale.animateTo(1f, spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow))
        }
    }
    // The scale is read inside the graphicsLayer block, so each animation frame updates the layer
    // without recomposing the caller.
    return graphicsLayer { scaleX = scale.value; scaleY = scale.value }
}

/** Small horizontal shake whenever [token] changes. */
@Composable
fun Modifier.shakeOn(token: Int): Modifier {
    val reduce = rememberReduceMotion()
    val shift = remember { Animatable(0f) }
    LaunchedEffect(token) {
        // A token of 0 never shakes, so an initial 0 does not animate on first composition.
        if (reduce || token == 0) return@LaunchedEffect
        shift.snapTo(0f)
        // Three swings to -5 and then 5, followed by a return to 0, make seven 50ms tweens, about
        // 350ms in all. translationX is in pixels.
        for (i in 1..3) {
            shift.animateTo(-5f, tween(50))
            shift.animateTo(5f, tween(50))
        }
        shift.animateTo(0f, tween(50))
    }
    return graphicsLayer { translationX = shift.value }
}
