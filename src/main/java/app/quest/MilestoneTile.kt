/*
 * Draws one streak milestone as a 92 dp tile, and draws the rounded progress bar used by the
 * streak screen and the home quest cards. The tile's look comes from the milestone's claimable,
 * claimed and reached flags. While it is laid out, the tile records its own centre in root
 * coordinates, so its claim button can pass that point to ClaimBurst.claim along with the
 * milestone. The busy flag only switches the button into its loading state.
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

// The streak screen's milestone tile and progress bar; moved from StreakUiKt.kt, whose other
// composables wait on the rest of app.quest.

/**
 * Milestone tile; a claimable tile glows unless [reduceMotion] is set and offers a claim button.
 */
@Composable fun MilestoneTile(milestone: StreakMilestone, busy: Boolean, reduceMotion: Boolean, claimBurst: ClaimBurst) {
    // Starts at Offset.Zero and is updated on every layout pass, so a click reads the tile's
    // latest centre.
    val tileCenter = remember { mutableStateOf(Offset.Zero) }
    // There are three cases. A claimable tile with motion pulses between 0.35 and 1, reversing
    // every 800 ms. A claimable tile with reduced motion holds at 1. Any other tile gets 0, which
    // the drawBehind check turns into no glow at all.
    val glow = if (milestone.claimable && !reduceMotion) {
        rememberInfiniteTransition("mGlow").animateFloat(0.35f, 1f,
            infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "mGlowA").value
    } else if (milestone.claimable) 1f else 0f
    // drawBehind comes before clip, so the glow is painted over the unclipped bounds, at most 0.3
    // alpha (glow times 0.3). Background and border sit inside the tile shape. For the background,
    // claimed wins over claimable.
    Column(Modifier.width(92.dp).onGloballyPositioned { tileCenter.value = it.boundsInRoot().center }
        .drawBehind { if (glow > 0f) drawRoundRect(color = AppColors.claimableBorder, cornerRadius = CornerRadius(size.minDimension / 8), alpha = glow * 0.3f) }
        .clip(AppShapes.tile)
        .background(if (milestone.claimed) AppColors.claimedBackground else if (milestone.claimable) AppColors.claimableBackground else AppColors.surface)
        .border(Dimens.border, if (milestone.claimable) AppColors.claimableBorder else AppColors.outline, AppShapes.tile)
        .padding(Spacing.md), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(if (milestone.reached) "\uD83D\uDD25" else "\uD83D\uDD12", style = Typography.title)
        Text(stringResource(R.string.streak_milestone_days, milestone.days), color = AppColors.textPrimary, style = Typography.label)
        Text(stringResource(R.string.xp_reward, milestone.xp), color = AppColors.textSecondary, style = Typography.caption)
        Spacer(Modifier.height(Spacing.sm))
        // Claimed is tested first, so a milestone flagged both claimed and claimable shows the
        // label, not the button. The else branch leaves a blank caption, so locked tiles still
        // keep a bottom line.
        when {
            milestone.claimed -> Text(stringResource(R.string.claimed), color = AppColors.claimedText, style = Typography.caption)
            milestone.claimable -> ChunkyButton(stringResource(R.string.claim), { claimBurst.claim(milestone, tileCenter.value) },
                Modifier.fillMaxWidth(), ButtonStyle.Play, loading = busy, height = Dimens.buttonHeight - Spacing.md)
            else -> Text(" ", style = Typography.caption)
        }
    }
}

/**
 * Horizontal progress bar; [progress] of the width is filled with [color] over [trackColor].
 */
@Composable fun ProgressBar(progress: Float, color: Color, modifier: Modifier, trackColor: Color = AppColors.outline) {
    // The bar is fixed at 10 dp tall, and the caller's modifier sets its width.
    Canvas(modifier.height(10.dp)) {
        // Half the height, so both ends are rounded into a pill shape.
        val radius = CornerRadius(size.height / 2)
        drawRoundRect(trackColor, cornerRadius = radius)
        // The fill is drawn over the full-width track, with progress clamped to 0..1. On a 200 px
        // track, 0.25 fills 50 px, 1.4 fills all 200 px, and -0.2 fills nothing.
        drawRoundRect(color, size = size.copy(width = size.width * progress.coerceIn(0f, 1f)), cornerRadius = radius)
    }
}
