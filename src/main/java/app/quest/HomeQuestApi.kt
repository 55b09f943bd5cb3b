package app.quest

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.helpers.gameTypeIconRes
import app.ui.game.ChunkyButton
import app.ui.game.ButtonStyle
import app.ui.game.DiceVisualState
import app.ui.game.KwBottomSheet
import app.ui.game.KwCard
import app.ui.game.KwChip
import app.ui.game.KwSpinner
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.Challenge
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import com.zalritec.khelwala.domain.repository.ChallengeStatus
import com.zalritec.khelwala.domain.repository.MonthSummary
import com.zalritec.khelwala.domain.repository.Streak
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

// The home-facing quest API: the names and parameters that app/home (HomeScreen, HeroSection)
// calls, each joined to the fuller composable of this package, and the few drawing helpers the
// package's composables call and nothing declares.

/** Streak chip of the home hero; [activeQuestsFired] and pending buddy requests both put the badge on it. */
@Composable
fun streakChip(streak: Streak?, activeQuestsFired: Boolean, onClick: () -> Unit, hasPendingFriendRequests: Boolean) {
    StreakChip(streak, streak?.playedToday == true, onClick, showBadge = activeQuestsFired || hasPendingFriendRequests)
}

/** The chip's flame mark: lit when [active], cool otherwise, with an at-risk dot. */
@Composable
internal fun Mark(size: Dp, active: Boolean, outline: Boolean, atRisk: Boolean) {
    Box(Modifier.size(size)) {
        StreakFlame(size, active, animated = false, glow = active && !outline)
        if (atRisk) Box(Modifier.align(Alignment.TopEnd).size(size / 4).clip(CircleShape).background(AppColors.danger))
    }
}

/** The guest nudge's icon: a flame that pulses and bursts as asked. */
@Composable
internal fun diceIcon(size: Dp, active: Boolean, pulsing: Boolean, celebrating: Boolean) {
    StreakFlame(size, active, animated = pulsing, justBurst = celebrating)
}

/** The guest streak prompt's body ([GuestStreakNudgeContent]) in a column. */
@Composable
fun GuestStreakContent(days: Int, fireOut: Boolean, onLogin: () -> Unit) {
    Column { GuestStreakNudgeContent(days, onLogin, fireOut)(this) }
}

/** Guest streak nudge card; with [reduceMotion] the icon stays still. */
@Composable
fun guestStreakNudge(streakGoal: Int, reduceMotion: Boolean, onSignIn: () -> Unit, modifier: Modifier? = null) {
    GuestStreakNudge(streakGoal, reduceMotion, onSignIn, modifier ?: Modifier)
}

/** The "why a streak" sheet for guests: the nudge card, whose action signs in and closes the sheet. */
@Composable
fun guestStreakSheet(streakGoal: Int, reduceMotion: Boolean, onSignIn: () -> Unit, onDismiss: () -> Unit) {
    KwBottomSheet(onDismiss) {
        Column(Modifier.padding(horizontal = Spacing.lg)) {
            GuestStreakSheetContent(streakGoal, reduceMotion, onSignIn, onDismiss)(this)
        }
    }
}

/** The full-screen streak celebration ([StreakCelebration]) for day [streakDay]; [onAck] closes it. */
@Composable
fun streakCelebration(streakDay: Int, reduceMotion: Boolean, onAck: () -> Unit) {
    Dialog(onAck, DialogProperties(usePlatformDefaultWidth = false)) {
        StreakCelebration(active = reduceMotion, onClick = onAck, streakDays = streakDay)
    }
}

/** This month's card: record, days played and a tile per game ([ThisMonthCardContent]). */
@Composable
fun thisMonthCard(summary: MonthSummary, reduceMotion: Boolean) {
    KwCard(Modifier.fillMaxWidth()) {
        ThisMonthCardContent(summary, highlighted = !reduceMotion).invoke(this, null, 0)
    }
}

/** One game's tile in the month card: icon, wins of plays, and a bar of its share of all plays. */
@Composable
internal fun gameMonthTile(
    game: GameType,
    played: Int,
    won: Int,
    fraction: Float,
    isFavourite: Boolean,
    active: Boolean,
    modifier: Modifier,
) {
    val shown by animateFloatAsState(fraction, tween(if (active) 600 else 0), label = "monthTile")
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(gameTypeIconRes(game)), contentDescription = null, modifier = Modifier.size(Spacing.xl * 2))
        Text(if (isFavourite) "★ $won/$played" else "$won/$played", color = AppColors.textSecondary, style = Typography.caption)
        ProgressBar(shown, if (isFavourite) AppColors.gold else AppColors.accent, Modifier.fillMaxWidth())
    }
}

/**
 * The daily and weekly challenges: the period tabs, then each challenge of the chosen [tab] with
 * its progress, and a claim button once it can be claimed. With nothing loaded yet it shows the
 * spinner while [loading], or the retry after an [error].
 */
@Composable
fun challengesSection(
    ch: List<Challenge>?,
    loading: Boolean,
    error: Boolean,
    tab: ChallengePeriod,
    claiming: Set<String>,
    reduceMotion: Boolean,
    onTabSelect: (ChallengePeriod) -> Unit,
    onClaim: (String) -> Unit,
    onRetry: () -> Unit,
) {
    KwCard(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            for (period in ChallengePeriod.entries) {
                val label = stringResource(if (period == ChallengePeriod.DAILY) R.string.challenges_daily else R.string.challenges_weekly)
                KwChip(label, kind = if (period == tab) DiceVisualState.Selected else DiceVisualState.Neutral, onClick = { onTabSelect(period) })
            }
        }
        Spacer(Modifier.height(Spacing.md))
        when {
            ch == null && loading -> KwSpinner(Modifier.align(Alignment.CenterHorizontally))
            ch == null && error -> ChunkyButton(stringResource(R.string.retry), onRetry, Modifier.fillMaxWidth(), ButtonStyle.Secondary)
            else -> for (challenge in ch.orEmpty().filter { it.period == tab }) {
                ChallengeRow(challenge, challenge.id in claiming, reduceMotion, onClaim)
            }
        }
    }
}

@Composable
private fun ChallengeRow(challenge: Challenge, claiming: Boolean, reduceMotion: Boolean, onClaim: (String) -> Unit) {
    val shown by animateFloatAsState(challenge.fraction, tween(if (reduceMotion) 0 else 600), label = "challenge")
    Column(Modifier.fillMaxWidth().padding(vertical = Spacing.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(challenge.title, color = AppColors.textPrimary, style = Typography.label)
                Text("${challenge.progress}/${challenge.target}  " + stringResource(R.string.xp_reward, challenge.xp),
                    color = AppColors.textSecondary, style = Typography.caption)
            }
            when (challenge.status) {
                ChallengeStatus.CLAIMABLE -> ChunkyButton(stringResource(R.string.claim), { onClaim(challenge.id) },
                    style = ButtonStyle.Play, loading = claiming, height = Spacing.xl * 2)
                ChallengeStatus.CLAIMED -> Text(stringResource(R.string.claimed), color = AppColors.success, style = Typography.caption)
                ChallengeStatus.IN_PROGRESS -> Unit
            }
        }
        Spacer(Modifier.height(Spacing.xs))
        ProgressBar(shown, AppColors.accent, Modifier.fillMaxWidth())
    }
}

/**
 * The confetti of [burst] over the whole screen ([ConfettiOverlayContent]): pieces fly out from its
 * origin with its XP label. [onFinished] runs once the burst has played; with [reduceMotion] no
 * pieces fly.
 */
@Composable
fun confettiOverlay(burst: Burst?, reduceMotion: Boolean, modifier: Modifier = Modifier, onFinished: () -> Unit) {
    if (burst == null) return
    val progress = remember(burst.key) { Animatable(0f) }
    val labelScale = remember(burst.key) { Animatable(0.6f) }
    val root = remember { mutableStateOf(Offset.Zero) }
    LaunchedEffect(burst.key) {
        labelScale.animateTo(1f, tween(if (reduceMotion) 0 else 300))
        progress.animateTo(1f, tween(if (reduceMotion) 600 else 1600, easing = LinearEasing))
        onFinished()
    }
    if (progress.value >= 1f) return
    val pieces = remember(burst.key) {
        val rng = Random(burst.key)
        val colors = listOf(AppColors.gold, AppColors.accent, AppColors.success, AppColors.danger)
        List(if (reduceMotion) 0 else 36) {
            ConfettiPiece(
                angle = (rng.nextFloat() * 360f) * 0.017453292f,
                speed = 0.5f + rng.nextFloat(),
                spin = (rng.nextFloat() - 0.5f) * 720f,
                color = colors[rng.nextInt(colors.size)],
                widthDp = 5f + rng.nextFloat() * 4f,
                heightDp = 8f + rng.nextFloat() * 5f,
                start = rng.nextFloat() * 0.15f,
            )
        }
    }
    val density = LocalDensity.current
    BoxWithConstraints(modifier.fillMaxSize().onGloballyPositioned { root.value = it.positionInRoot() }) {
        val label = stringResource(R.string.xp_reward, burst.xp)
        ConfettiOverlayContent(progress, burst, pieces, density, root, labelScale) { label }(this)
    }
}

/** Once the celebration's size is known, and unless motion is reduced, starts a burst from its centre, 40% down. */
internal fun rebuildConfetti(reduceMotion: Boolean, size: MutableState<Size>, burst: MutableState<Burst?>) {
    val measured = size.value
    if (measured == Size.Zero || reduceMotion || burst.value != null) return
    burst.value = Burst(System.nanoTime(), Offset(measured.width / 2f, measured.height * 0.4f), 0)
}

/** A short haptic tick when the confetti lands. */
fun performConfettiHaptic(context: Context) {
    var current: Context? = context
    while (current is ContextWrapper && current !is Activity) current = current.baseContext
    (current as? Activity)?.window?.decorView?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
}

/** The home screen's notification-permission banner ([showBanner]) and its permission check. */
object NotificationBanner {
    /** True while the permission is missing or notifications are off; see [app.quest.needsNotificationPermission]. */
    fun needsNotificationPermission(context: Context): Boolean = app.quest.needsNotificationPermission(context)

    /**
     * Turning on asks for the permission, or opens the settings, and puts the banner off for
     * later; the close button puts it off for later, or for good once the permission was asked.
     * [onDismissNow] re-reads the permission after the request.
     */
    @Composable
    operator fun invoke(
        visible: Boolean,
        onDismissNow: () -> Unit,
        notifBannerSnoozeUntil: Long,
        notifPermissionAsked: Boolean,
        reduceMotion: Boolean,
        onPostpone: () -> Unit,
        onSkipForever: () -> Unit,
    ) {
        showBanner(
            visible = visible,
            action = onDismissNow,
            snoozeUntil = notifBannerSnoozeUntil,
            enabled = notifPermissionAsked,
            bellDimmed = reduceMotion,
            onSettings = onPostpone,
            onDismiss = if (notifPermissionAsked) onSkipForever else onPostpone,
        )
    }
}

/** The glow behind the starter-quest card while its reward waits ([glow] 0..1 is its strength). */
internal fun DrawScope.drawQuestGlow(glow: Float) {
    if (glow <= 0f) return
    drawRoundRect(AppColors.gold, alpha = 0.35f * glow, cornerRadius = CornerRadius(size.minDimension / 6))
}

/** The reward chest: a gold box with a darker band, its lid raised when [open]. */
internal fun DrawScope.drawChest(open: Boolean) {
    val w = size.width
    val h = size.height
    val lidHeight = h * 0.35f
    val lidTop = if (open) -h * 0.15f else 0f
    drawRoundRect(AppColors.gold, Offset(0f, lidHeight), Size(w, h - lidHeight), CornerRadius(w * 0.08f))
    drawRoundRect(AppColors.playDepth, Offset(0f, lidTop), Size(w, lidHeight), CornerRadius(w * 0.08f))
    drawRect(AppColors.ink, Offset(w * 0.44f, lidHeight - h * 0.05f), Size(w * 0.12f, h * 0.2f))
}

/** One arm of the weather figure: a stroke of [length] from [start] at [angle] degrees; returns where it ends. */
internal fun DrawScope.drawStreak(d: Float, angle: Float, length: Float, start: Offset, stroke: Stroke): Offset {
    val radians = Math.toRadians(angle.toDouble())
    val end = start + Offset((cos(radians) * length).toFloat(), (sin(radians) * length).toFloat())
    drawLine(AppColors.outline, start, end, stroke.width, stroke.cap)
    return end
}

/** The weather figure's sway: one full sine wave per unit of [phase], between -1 and 1. */
internal fun wobble(phase: Float): Float = sin(phase * 2f * Math.PI.toFloat())
