/*
 * Lays out a mind game's landing screen as one full-screen column inside the caller's Box, running
 * from a top bar down to a block of actions at the bottom. All data comes in as parameters. The
 * game type picks the icon and title resources, texts supplies the tag, length and subtitle
 * resource IDs, and score fills the pill. User actions leave through callbacks, and three
 * MutableState flags are shared with the caller. The how-to-play pair is handed to
 * onHowToPlayClick, and the active flag is also read here to show a chip. reportDialogOpen is only
 * ever set to true here.
 */
package mind.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.Eyebrow
import app.ui.game.KwChip
import games.voice.RoundButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.helpers.gameTypeIconRes
import app.helpers.gameTypeLabelRes

/**
 * Landing content shown inside the game background of a mind game: top bar,
 * game icon, tags, title, score pill and the play / secondary actions.
 */
@Composable
fun BoxScope.MindLandingContent(
    gameType: GameType,
    texts: MindInfo,
    score: Int?,
    showHint: Boolean,
    onPlay: () -> Unit,
    onBack: () -> Unit,
    context: Context,
    howToPlayState: MutableState<Boolean>,
    howToPlayActive: MutableState<Boolean>,
    onLeaderboard: () -> Unit,
    onShowInfo: () -> Unit,
    reportDialogOpen: MutableState<Boolean>,
) {
    // Status-bar and navigation-bar insets are applied before the horizontal screen-edge padding,
    // so content starts below the status bar and ends above the navigation bar. fillMaxSize gives
    // the weighted spacer further down a full height to share out.
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars).windowInsetsPadding(WindowInsets.navigationBars).padding(horizontal = Spacing.screenEdge),
        verticalArrangement = Arrangement.Top,
    ) {
        // Top bar: back button, spacer, how-to-play chip.
        Row(modifier = Modifier.fillMaxWidth().padding(top = Spacing.rowTop), verticalAlignment = Alignment.CenterVertically) {
            RoundButton(
                icon = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_back),
                onClick = onBack,
            )
            // Weight 1 takes all the width the back button and chip leave, which pushes the
            // how-to-play chip to the right end.
            Spacer(Modifier.weight(1f))
            // clip comes before border and clickable so the outline and press ripple follow the
            // card shape. padding comes after clickable so the padded area is part of the touch
            // target. A tap hands the context, game type and both how-to-play states to
            // onHowToPlayClick.
            Text(
                text = stringResource(R.string.mind_how_to_play),
                modifier = Modifier
                    .clip(AppShapes.card)
                    .border(Dimens.borderWidth, AppColors.outline, AppShapes.card)
                    .clickable { onHowToPlayClick(context, gameType, howToPlayState, howToPlayActive) }
                    .padding(horizontal = Spacing.gap, vertical = Spacing.chipPaddingV),
                color = AppColors.accent,
                style = Typography.label,
            )
        }

        // End-aligned status pill while how-to-play is active.
        if (howToPlayActive.value) {
            // howToPlayActive.value is read during composition, so any change to that state by any
            // holder recomposes this screen and shows or hides the chip.
            Row(modifier = Modifier.fillMaxWidth().padding(top = Spacing.rowTop), horizontalArrangement = Arrangement.End) {
                KwChip(text = stringResource(R.string.mind_how_to_play_active))
            }
        }

        // Gap between the top bar, or the active chip when shown, and the icon.
        Spacer(Modifier.height(Spacing.iconGap))

        // Big game icon (96dp).
        Image(painter = painterResource(gameTypeIconRes(gameType)), contentDescription = null, modifier = Modifier.size(96.dp))

        Spacer(Modifier.height(Spacing.sectionGap))

        // Tag + session length side by side.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.rowTop)) {
            // texts.tag and texts.length are string resource IDs, resolved here for the current
            // configuration.
            Eyebrow(stringResource(texts.tag), true)
            Eyebrow(stringResource(texts.length), true)
        }

        Spacer(Modifier.height(Spacing.gap))

        // Big hero title: each word of the game name on its own line.
        val title = stringResource(gameTypeLabelRes(gameType)).uppercase()
        // Every single space becomes a line break, so a two-word label renders as two stacked
        // lines. Two spaces in a row would leave an empty line between the words.
        val heroText = title.replace(" ", "\n")
        // Font size and line height are both 60sp, so stacked words sit tightly, and the negative
        // letter spacing tightens each line further.
        Text(
            text = heroText,
            color = AppColors.accent,
            style = Typography.display.copy(fontSize = 60.sp, letterSpacing = (-1).sp, lineHeight = 60.sp),
        )

        Spacer(Modifier.height(Spacing.gap))

        Text(text = stringResource(texts.subtitle), color = AppColors.muted, style = Typography.bodyMedium)

        Spacer(Modifier.height(Spacing.gap))

        // Score pill; falls back to 1200 when no score is known.
        val scoreText = stringResource(R.string.mind_her_score) + "  " + (score?.toString() ?: "1200")
        // The label and number are joined with two spaces: a score of 850 shows the label, two
        // spaces, then 850, and a null score shows 1200. clip precedes background so the fill
        // takes the card shape.
        Text(
            text = scoreText,
            modifier = Modifier
                .clip(AppShapes.card)
                .background(AppColors.pillBackground)
                .padding(horizontal = Spacing.gap, vertical = Spacing.chipPaddingV),
            color = AppColors.onAccent,
            style = Typography.label,
        )

        // Weight 1 takes all remaining column height, so everything after it sits at the bottom of
        // the screen. On a screen too short for the content it gets zero height.
        Spacer(Modifier.weight(1f))

        // Hint is shown only when showHint is true.
        if (showHint) {
            // fillMaxWidth lets TextAlign.Center center the hint across the whole column rather
            // than within the text's own width.
            Text(
                text = stringResource(R.string.mind_answer_aloud_hint),
                modifier = Modifier.fillMaxWidth().padding(bottom = Spacing.rowTop),
                color = AppColors.muted,
                textAlign = TextAlign.Center,
                style = Typography.title,
            )
        }

        // Full-width play button.
        ChunkyButton(
            text = stringResource(R.string.mind_btn_begin),
            onClick = onPlay,
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Play,
        )

        Spacer(Modifier.height(Spacing.gap))

        // Leaders + stats ghost pair.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            // Both ghost buttons take weight 1, so they split the row width equally after the gap
            // between them.
            ChunkyButton(
                text = stringResource(R.string.mind_btn_leaders),
                onClick = onLeaderboard,
                style = ButtonStyle.Ghost,
                modifier = Modifier.weight(1f),
            )
            ChunkyButton(
                text = stringResource(R.string.mind_btn_stats),
                onClick = onShowInfo,
                style = ButtonStyle.Ghost,
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(Modifier.height(Spacing.rowTop))

        // Centered text button that opens the report dialog.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // remember keeps a single click lambda across recompositions. A tap only sets
            // reportDialogOpen to true, so closing the dialog is up to whatever else holds that
            // state.
            Text(
                text = stringResource(R.string.mind_report_lost),
                modifier = Modifier
                    .clip(AppShapes.card)
                    .clickable(onClick = remember { { reportDialogOpen.value = true } })
                    .padding(Spacing.gap),
                color = AppColors.accent,
                style = Typography.label,
            )
        }

        // Trailing gap keeps the report link from touching the navigation-bar inset padding.
        Spacer(Modifier.height(Spacing.gap))
    }
}
