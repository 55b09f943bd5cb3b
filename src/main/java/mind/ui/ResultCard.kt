/*
 * Builds the end-of-match card from a snapshot of match data and callbacks. It lays out a header,
 * a scoreboard, optional notes, an optional bot picker and action buttons. ResultCard keeps no
 * mutable state: every value comes from its constructor, so each recomposition redraws the same
 * inputs. User actions leave the card only through onPlay, onAction, onChoiceSelected and the
 * share call.
 */
package mind.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.game.ButtonStyle
import app.ui.game.EmojiAsset
import app.ui.game.ChunkyButton
import app.ui.game.KwLottie
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.core.model.GameType
import game.MindBot

/**
 * Each value is fixed when the card is built; changing what is shown means building a new
 * ResultCard.
 */
internal class ResultCard(
    private val isWinner: Boolean,
    private val title: String,
    private val showBadge: Boolean,
    private val highlightScore: Boolean,
    private val match: MindUiState,
    private val player: MindSeat?,
    private val opponent: MindSeat?,
    private val opponentName: String?,
    private val avatar: MindBot?,
    private val choices: List<MindBot>,
    private val onPlay: () -> Unit,
    private val onAction: () -> Unit,
    private val shareText: String,
    private val choiceLabel: (MindBot) -> String,
    private val onChoiceSelected: (MindBot) -> Unit,
    private val context: Context,
) {
    /**
     * Emits the whole card top to bottom into the caller's column, so its elements stack
     * vertically in the order written here.
     */
    @Composable
    fun invoke(p1: ColumnScope) {
        // Speech-bubble row: the bot (or the opponent's avatar) with the line beside it.
        // On a win there is no bubble, only the trophy.
        if (!isWinner) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // A non-null avatar takes precedence; otherwise the opponent seat is drawn, which
                // is passed through even when null.
                if (avatar != null) {
                    BotPortrait(avatar, size = 88.dp)
                } else {
                    SeatAvatar(opponent, 88.dp)
                }
                Spacer(Modifier.width(Spacing.gap))
                // weight(1f) gives the bubble all the width left after the 88dp portrait and the
                // gap.
                SpeechBubble(title, Modifier.weight(1f), AppColors.bubble)
            }
        } else {
            // No speech bubble on a win — just the big trophy.
            Box(
                modifier = Modifier.fillMaxWidth().height(Dimens.avatarSize),
                contentAlignment = Alignment.Center,
            ) { KwLottie(EmojiAsset.Trophy, Modifier.size(Dimens.avatarSize)) }
        }
        // Badge: a second trophy centered below the header.
        if (showBadge) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                KwLottie(EmojiAsset.Trophy, Modifier.size(Dimens.badgeSize))
            }
        }

        Spacer(Modifier.height(Spacing.gap))

        // Scoreboard: player on the left, scores center, opponent on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // On a win the player's own name is shown, with an empty string for a null player;
            // otherwise a fixed string resource replaces the name.
            ResultSeat(player, if (isWinner) player?.name.orEmpty() else stringResource(2131689973), Modifier.weight(1f), alignEnd = false)
            Text(
                (player?.score ?: 0).toString(),
                modifier = Modifier.popOn(player?.score ?: 0),
                color = when {
                    // Branch order matters: when showBadge and highlightScore are both true, the
                    // badge colour wins.
                    showBadge -> AppColors.highlight
                    highlightScore -> AppColors.highlightScore
                    else -> AppColors.text
                },
                style = Typography.score,
            )
            Text("  –  ", color = AppColors.muted, style = Typography.separator)
            // The opponent score gets no pop modifier and no highlight; a null seat shows 0.
            Text((opponent?.score ?: 0).toString(), color = AppColors.text, style = Typography.score)
            // An explicit opponentName overrides the seat name; if both are null the label is
            // empty.
            ResultSeat(opponent, opponentName ?: opponent?.name.orEmpty(), Modifier.weight(1f), alignEnd = true)
        }

        // Exact, case-sensitive comparison, so any other spelling of the reason shows no forfeit
        // note.
        if (match.reason == "FORFEIT") {
            Text(
                text = stringResource(2131689941),
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.muted,
                textAlign = TextAlign.Center,
                style = Typography.forfeit,
            )
        }

        Spacer(Modifier.height(Spacing.gap))

        RatingLine(match)

        // The best line appears only for HISAAB with best of at least 3: best 2 hides it, best 3
        // shows it, and a null player counts as 0, so it stays hidden.
        if (match.game == GameType.HISAAB && (player?.best ?: 0) >= 3) {
            Text(
                text = stringResource(2131689891, player?.best ?: 0),
                modifier = Modifier.fillMaxWidth().padding(top = Spacing.tight),
                color = AppColors.muted,
                textAlign = TextAlign.Center,
                style = Typography.label,
            )
        }

        // vs-computer: let the player jump to a different bot right from the result.
        if (match.mode == ConnectionMode.VS_COMPUTER && choices.isNotEmpty()) {
            // The picker shows only in vs-computer mode with at least one choice; otherwise
            // nothing from this block is laid out.
            Spacer(Modifier.height(Spacing.section))
            Text(stringResource(2131689934), color = AppColors.text, style = Typography.caption)
            Spacer(Modifier.height(Spacing.small))
            // Horizontal scrolling lets any number of bots fit on one line, and the remembered
            // scroll state keeps the offset across recompositions.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Spacing.gap),
            ) {
                // Each bot becomes one tappable column that passes that bot to onChoiceSelected;
                // its label is cut to a single line and its rating is shown below it.
                choices.forEach { bot ->
                    Column(
                        modifier = Modifier.clickable { onChoiceSelected(bot) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        BotPortrait(bot, size = 64.dp)
                        Text(choiceLabel(bot), color = AppColors.text, style = Typography.label, maxLines = 1)
                        Text(bot.rating.toString(), color = AppColors.muted, style = Typography.label)
                    }
                }
            }
        }

        Spacer(Modifier.height(Spacing.section))

        // Primary row: Share (secondary, compact) + Play again.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.small),
        ) {
            // The share action uses the context and shareText captured at construction, not live
            // match state.
            ChunkyButton(
                text = stringResource(2131689943),
                onClick = { shareResult(context, shareText) },
                modifier = Modifier.width(120.dp),
                style = ButtonStyle.Secondary,
                icon = Icons.Rounded.Share,
            )
            // weight(1f) lets Play fill the row width left after the fixed 120dp share button and
            // the small spacing.
            ChunkyButton(
                text = stringResource(2131690068),
                onClick = onPlay,
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Play,
            )
        }
        Spacer(Modifier.height(Spacing.small))
        // The arguments are positional in the order text, onClick, modifier, style, so reordering
        // them changes their meaning.
        ChunkyButton(stringResource(2131689732), onAction, Modifier.fillMaxWidth(), ButtonStyle.Secondary)
    }
}
