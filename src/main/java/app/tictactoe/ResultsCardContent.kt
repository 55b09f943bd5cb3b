/*
 * Renders the end-of-game results card inside a column: a celebration animation, the title, then
 * one row per seat with rank, avatar, name, mark and, for online matches, the local player's XP,
 * followed by play-again and home buttons. Rows follow the order of items, so the caller decides
 * the ranking. The state supplies the draw flag, the match mode and the XP value.
 */
package app.tictactoe

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.R
import app.chess.MultiplayerAction
import app.ui.game.ButtonStyle
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar

internal class ResultsCardContent(
  private var title: String,
  private var items: List<TttSeat>,
  private var state: TttState,
  private var onPlayAgain: MultiplayerAction,
  private var onExit: CreateRoomIntent,
  private var lost: Boolean,
) {
  @Composable
  operator fun invoke(
    scope: ColumnScope,
  ) {
    Box(Modifier.fillMaxWidth().height(Dimens.heroIcon), contentAlignment = Alignment.Center) {
      // The trophy shows only for a decisive game the viewer did not lose; draws and losses show
      // sparkles.
      KwLottie(if(!state.isDraw && !lost) EmojiAsset.Trophy else EmojiAsset.Sparkles,
          Modifier.size(Dimens.heroIcon))
    }
    Text(title, Modifier.fillMaxWidth(), color = AppColors.textPrimary, textAlign = TextAlign.Center,
        style = Typography.headline)
    Spacer(Modifier.height(Spacing.md))
    val mode = state.mode
    items.forEachIndexed { index, seat ->
      Row(Modifier.fillMaxWidth().padding(vertical = Spacing.xs),
          verticalAlignment = Alignment.CenterVertically) {
        // Rank is the 1-based list position, so the first item shows 1; on a draw every row shows
        // = instead.
        Text(if(state.isDraw) "=" else (index + 1).toString(), Modifier.width(Spacing.xl),
            color = AppColors.textMuted, style = Typography.label)
        KwAvatar(seat.avatar, seat.name, Modifier, seat.id, Dimens.avatarSmall, null, seat.isComputer)
        Spacer(Modifier.width(Spacing.sm))
        // weight(1f) gives the name all the width left after the fixed-size items, and a long name
        // is cut to one ellipsized line.
        Text(seat.name, Modifier.weight(1f), color = AppColors.textPrimary,
            overflow = TextOverflow.Ellipsis, maxLines = 1, style = Typography.bodyBold)
        // Keyed on seat so the drawer object survives recomposition and is rebuilt only when a
        // different seat lands in this row.
        val drawer = remember(seat) { BoardLayerDrawer(seat, 1) }
        Canvas(Modifier.size(Dimens.markSize), drawer)
        val myXp = state.myXp
        // XP appears only on rows whose seat is local, and only when the state carries an XP value
        // in an online match; otherwise the row ends at the mark.
        if(seat.isLocal && myXp != null && mode == MatchRoom.ONLINE) {
          Spacer(Modifier.width(Spacing.sm))
          Text(stringResource(R.string.ranked_result_my_xp, myXp), color = AppColors.accent,
              style = Typography.bodyBold)
        }
      }
    }
    // The score caption is likewise limited to online matches.
    if(mode == MatchRoom.ONLINE) {
      Text(stringResource(R.string.ranked_result_score), Modifier.padding(top = Spacing.xs),
          color = AppColors.textSecondary, style = Typography.bodySmall)
    }
    Spacer(Modifier.height(Spacing.lg))
    ChunkyButton(stringResource(R.string.game_play_again), onPlayAgain, Modifier.fillMaxWidth(),
        ButtonStyle.Play)
    Spacer(Modifier.height(Spacing.sm))
    ChunkyButton(stringResource(R.string.game_back_home), onExit, Modifier.fillMaxWidth(),
        ButtonStyle.Secondary)
  }
}
