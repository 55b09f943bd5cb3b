package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.game.KwAvatar
import app.ui.game.KwChip
import app.ui.game.rememberReduceMotion
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

// The quick-match arena and the lobby seats: what MatchSearchScreen and CreateRoomScreen call, built on
// ArenaPlayer, LobbySeatsContent, SeatContent, SweepGradientBrushLambda, SpinnerDrawLambda and the haptics.

/** The arena's caps titles ([ArenaTitle]). */
val arena_text_style = TextStyle(fontSize = 26.sp, lineHeight = 32.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)

/** The seat colours, by seat index. */
val seatColors = listOf(AppColors.player1, AppColors.player2, AppColors.player3, AppColors.player4)

/** The arena's haptics: [BoardPair.first] confirms, [BoardPair.second] ticks. */
typealias ArenaHaptics = BoardPair

val ArenaHaptics.tick: () -> Unit get() = second

/** Haptics bound to the current view; both do nothing when [enabled] is off. */
@Composable
fun rememberArenaHaptics(enabled: Boolean): ArenaHaptics {
    val view = LocalView.current
    return remember(view, enabled) { BoardPair(HapticFeedbackAction(0, enabled, view), HapticFeedbackAction(1, enabled, view)) }
}

/** The arena's dark backdrop; [burst] (0 to 1) draws the burst of a found match. */
@Composable
fun AnimatedBackdrop(modifier: Modifier, burst: State<Float>, content: @Composable () -> Unit) {
    Box(
        modifier = modifier
            .background(Brush.verticalGradient(listOf(AppColors.arenaPanelTop, AppColors.arenaPanelBottom)))
            .drawBehind(SpinnerDrawLambda(burst, 80.dp)),
    ) { content() }
}

/** The elapsed search time, as a chip read out by [contentDescription]. */
@Composable
fun SearchTimer(text: String, reduceMotion: Boolean, modifier: Modifier?, contentDescription: String) {
    val blink = if (reduceMotion) 1f else rememberInfiniteTransition(label = "timer").animateFloat(
        0.6f, 1f, infiniteRepeatable(tween(1_000, easing = LinearEasing), RepeatMode.Reverse), label = "blink",
    ).value
    KwChip(
        text = text,
        modifier = (modifier ?: Modifier).alpha(blink).semantics { this.contentDescription = contentDescription },
        icon = Icons.Rounded.Timer,
    )
}

/** The player in the middle of a turning ring; the ring turns gold once the search widens. */
@Composable
fun ArenaOrbit(center: ArenaPlayer, widening: Boolean, reduceMotion: Boolean, modifier: Modifier) {
    val angle = if (reduceMotion) remember { mutableFloatStateOf(0f) } else rememberInfiniteTransition(label = "orbit").animateFloat(
        0f, 360f, infiniteRepeatable(tween(if (widening) 1_600 else 3_000, easing = LinearEasing)), label = "angle",
    )
    Box(modifier, contentAlignment = Alignment.Center) {
        Box(
            Modifier.fillMaxSize(0.9f).drawWithCache(
                SweepGradientBrushLambda(if (widening) AppColors.gold else AppColors.arenaNeon, reduceMotion, angle),
            ),
        )
        KwAvatar(photoUrl = center.avatar, name = center.name, fallbackKey = center.seed, size = Dimens.avatarLarge, ring = AppColors.gold)
    }
}

/**
 * One seat: the player's avatar, name and level or [ArenaPlayer.badge] (my rank), or an empty seat
 * with [emptyLabel] and [badge] drawn in it.
 */
@Composable
fun ArenaSeat(
    player: ArenaPlayer?,
    color: Color,
    modifier: Modifier,
    compact: Boolean,
    emptyLabel: String,
    badge: (@Composable () -> Unit)?,
) {
    val size = if (compact) 56.dp else 64.dp
    Column(modifier.padding(Spacing.xs), horizontalAlignment = Alignment.CenterHorizontally) {
        if (player != null) {
            KwAvatar(photoUrl = player.avatar, name = player.name, fallbackKey = player.seed, size = size, ring = color)
        } else {
            Box(
                Modifier.size(size).clip(CircleShape).background(AppColors.arenaSlot).border(Dimens.border, color, CircleShape),
                contentAlignment = Alignment.Center,
            ) { badge?.invoke() }
        }
        Text(
            text = player?.name ?: emptyLabel,
            color = if (player?.isSelf == true) AppColors.gold else AppColors.white,
            style = Typography.caption,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
        val detail = player?.badge ?: player?.level?.let { "Lv $it" }
        if (detail != null) Text(detail, color = AppColors.heroTextMuted, style = Typography.caption)
    }
}

/** Three waiting dots; each seat's dots start at their own [index]. */
@Composable
fun SearchingDots(reduceMotion: Boolean, index: Int) {
    val phase = if (reduceMotion) 0f else rememberInfiniteTransition(label = "dots").animateFloat(
        0f, 3f, infiniteRepeatable(tween(900, delayMillis = index * 150, easing = LinearEasing)), label = "phase",
    ).value
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        for (dot in 0 until 3) {
            Box(Modifier.size(6.dp).alpha(if (reduceMotion || phase.toInt() == dot) 1f else 0.35f).clip(CircleShape).background(AppColors.white))
        }
    }
}

/** The empty seat's inside ([SeatContent]): waiting dots while the seat is still [Occupied] by the search. */
@Composable
fun Seat(seatSize: Dp, Occupied: Boolean, index: Int) {
    Box(Modifier.size(seatSize * 0.5f), contentAlignment = Alignment.Center) {
        if (Occupied) SearchingDots(reduceMotion = rememberReduceMotion(), index = index)
    }
}

/** The arena's tokens that [LobbySeatsContent] draws with. */
object ArenaTokens {
    fun seatColors(): List<Color> = seatColors

    /** The "VS" between the seats, shown as [alpha] grows. */
    @Composable
    fun LobbyIndicator(offset: Dp, alpha: State<Float>) {
        Box(Modifier.size(offset).alpha(alpha.value.coerceIn(0f, 1f)).clip(CircleShape).background(AppColors.gold), contentAlignment = Alignment.Center) {
            Text("VS", color = AppColors.ink, style = Typography.labelLarge)
        }
    }
}

/**
 * The seats in a row (two) or two rows (four), on [LobbySeatsContent]. While searching, the
 * opponents' seats wait and the "VS" pulses where [seatPulse] says so; once [matched], the players
 * slide into their seats and [onReveal] ticks.
 */
@Composable
fun PlayerList(
    players: List<ArenaPlayer?>,
    reduceMotion: Boolean,
    modifier: Modifier,
    matched: Boolean,
    seatPulse: (Int) -> Boolean = { false },
    onReveal: () -> Unit = {},
    label: String,
) {
    val highlight = remember { Animatable(0f) }
    val pulse = rememberInfiniteTransition(label = "vs").animateFloat(
        0.2f, 0.8f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "pulse",
    )
    LaunchedEffect(matched) {
        if (matched) {
            onReveal()
            if (reduceMotion) highlight.snapTo(1f) else highlight.animateTo(1f, tween(400))
        } else if (seatPulse(1)) {
            snapshotFlow { pulse.value }.collect { highlight.snapTo(it) }
        } else {
            highlight.snapTo(0.5f)
        }
    }
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        with(LobbySeatsContent(players.size > 2, highlight, players.filterNotNull(), { null }, label, !matched)) { invoke() }
    }
}

/** The 3-2-1 before the game; each number pops in ([pulseAnimationEffect]). */
@Composable
fun MatchCountdown(countdown: Int?, reduceMotion: Boolean, modifier: Modifier?) {
    val scale = remember { Animatable(1f) }
    LaunchedEffect(countdown) { pulseAnimationEffect(countdown, reduceMotion, scale) }
    Box((modifier ?: Modifier).size(96.dp), contentAlignment = Alignment.Center) {
        if (countdown != null) {
            Text(countdown.toString(), Modifier.scale(scale.value), color = AppColors.gold, style = arena_text_style.copy(fontSize = 56.sp))
        }
    }
}
