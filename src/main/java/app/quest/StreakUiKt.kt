/*
 * Compose widgets for a daily streak: a clickable chip, a guest login prompt and a celebration
 * dialog. The chip reads the optional Streak to pick its colors, its mark state and the animated
 * count. The inline card and the bottom sheet both render the same GuestStreakContent. The sheet
 * runs onDismiss before the caller's onLogin.
 */
package app.quest

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.fx.ClaimBurst
import app.ui.game.ButtonStyle
import app.ui.game.rememberTick
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.Streak
import com.zalritec.khelwala.domain.repository.StreakMilestone
import app.ui.game.ChunkyButton
import app.ui.game.KwBottomSheet
import app.ui.game.KwCard

/**
 * Streak chip showing the current streak count; [showBadge] adds a dot in the top-end corner.
 */
@Composable fun StreakChip(streak: Streak?, playedToday: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, showBadge: Boolean = false) {
    // The tick callback runs on every press, before onClick.
    val tick = rememberTick()
    // A null streak shows a count of 0.
    val current = streak?.current ?: 0
    // The lit state comes from the streak's own playedToday, and a null streak is never lit. The
    // playedToday parameter only feeds the mark's outline flag.
    val lit = streak?.playedToday == true
    // The accessibility label is formatted with the current count and replaces the chip's read-out
    // text.
    val a11y = stringResource(R.string.chip_daily_streak_a11y, current)
    // A lit chip uses the streak accent at 0.22 alpha for the fill and 0.6 alpha for the border.
    // Otherwise it uses the plain chip colors.
    Box(modifier) { Row(Modifier.height(Dimens.chipHeight).clip(AppShapes.pill).background(if (lit) AppColors.streakAccent.copy(0.22f) else AppColors.chipBackground)
        .border(Dimens.border, if (lit) AppColors.streakAccent.copy(0.6f) else AppColors.chipBorder, AppShapes.pill)
        .clickable(role = Role.Button) { tick(); onClick() }.semantics { contentDescription = a11y }
        .padding(start = Spacing.md, end = Spacing.lg), verticalAlignment = Alignment.CenterVertically) {
        // The outline shows when the caller reports no play today and a streak exists. The at-risk
        // flag needs all three conditions: the streak says atRisk, the chip is unlit and the count
        // is above zero, so a count of 0 is never at risk.
        Mark(size = Dimens.icon + Spacing.sm, active = lit, outline = !playedToday && streak != null,
             atRisk = streak?.atRisk == true && !lit && current > 0); Spacer(Modifier.width(Spacing.sm))
        // A count change such as 4 to 5 slides the new number down from above while the old one
        // slides down and fades out.
        AnimatedContent(current, transitionSpec = { (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut()) },
            label = "streakCount") { Text("$it") } }
        // The badge is a 12dp circle filled with badgeRing, padded by 2dp and clipped again with
        // badgeDot, which leaves a ring around a dot. It sits at the top end of the outer Box,
        // over the chip's corner.
        if (showBadge) Box(Modifier.align(Alignment.TopEnd).size(12.dp).clip(CircleShape).background(AppColors.badgeRing).padding(2.dp).clip(CircleShape).background(AppColors.badgeDot)) }
}

/**
 * Guest streak prompt, shown inline as a card (nudge) or inside a bottom sheet.
 */
@Composable fun GuestStreakNudge(days: Int, fireOut: Boolean, onLogin: () -> Unit, modifier: Modifier = Modifier) {
    KwCard(modifier.fillMaxWidth(), Spacing.xl) { GuestStreakContent(days, fireOut, onLogin) }
}

@Composable fun GuestStreakSheet(days: Int, fireOut: Boolean, onLogin: () -> Unit, onDismiss: () -> Unit) {
    // Wrapping onLogin closes the sheet before the login action starts.
    KwBottomSheet(onDismiss) { GuestStreakContent(days, fireOut, onLogin = { onDismiss(); onLogin() }) }
}

/**
 * Full-width dialog celebrating the reached streak of [days].
 */
@Composable fun StreakCelebration(days: Int, reduceMotion: Boolean, onDismiss: () -> Unit) {
    // With the platform default width turned off, the card is not limited to the standard dialog
    // width.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        // A tap anywhere on the card dismisses it, as well as the dialog's own dismiss events.
        KwCard(Modifier.clickable(onClick = onDismiss), Spacing.xl) {
            Text("\uD83D\uDD25", style = Typography.title)
            // The streak length is shown with the same string resource the chip uses, formatted
            // with days.
            Text(stringResource(R.string.chip_daily_streak_a11y, days), style = Typography.label)
        }
    }
}
