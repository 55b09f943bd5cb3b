/*
 * Renders the game-over panel as an operator extension on ColumnScope, so the caller's Column
 * stacks the pieces vertically. Every input comes through the constructor, and the panel keeps no
 * state of its own between recompositions. The outcome reason and the GameMode both come from the
 * passed ChessUiState, with a forfeit taking priority over the engine's end reason. The mode then
 * decides whether the XP delta and the ranked-update note appear. The order of the seat list sets
 * the place numbers shown beside each player.
 */
package app.chess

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import chess.ReasonType as EndReason
import chess.Player
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar

/**
 * Game-over panel: trophy or sparkles, the title, the outcome reason, the seat list
 * (with XP when online), and the play-again / home buttons.
 */
class ChessResultsContent(
    private val title: String,
    private val result: ChessUiState,
    private val seats: ArrayList<ChessSeat>,
    private val onPlay: MultiplayerAction,
    private val onHome: SequencedActionLambda,
    private val isDraw: Boolean,
    private val winner: Player?
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Box(
            Modifier
                .fillMaxWidth()
                .height(Dimens.resultIcon),
            contentAlignment = Alignment.Center
        ) {
            // Sparkles show for a draw or when no winner is set; the trophy shows only when isDraw
            // is false and winner is non-null.
            KwLottie(
                if (isDraw || winner == null) EmojiAsset.Sparkles else EmojiAsset.Trophy, Modifier.size(Dimens.resultIcon)
            )
        }

        Text(
            title, Modifier.fillMaxWidth(),
            AppColors.textPrimary, textAlign = TextAlign.Center, style = Typography.resultTitle
        )

        // A forfeit winner overrides the end reason, so the forfeit text shows even if
        // result.result also carries a reason.
        val reasonText = if (result.forfeitWinner != null) {
            stringResource(R.string.reason_forfeit)
        } else {
            // When result.result is missing, this gives null, and the reason line below is left
            // out entirely rather than drawn empty.
            when (result.result?.reason) {
                null -> { null }
                EndReason.AGREEMENT -> stringResource(R.string.reason_repetition)
                EndReason.STALEMATE -> stringResource(R.string.reason_stalemate)
                EndReason.INSUFFICIENT_MATERIAL -> stringResource(R.string.reason_insufficient)
                EndReason.THREEFOLD_REPETITION -> stringResource(R.string.reason_threefold)
                EndReason.FIFTY_MOVE_RULE -> stringResource(R.string.reason_fifty)
                EndReason.CHECKMATE -> stringResource(R.string.reason_checkmate)
                EndReason.TIMEOUT -> stringResource(R.string.reason_timeout)
                EndReason.RESIGNATION -> stringResource(R.string.reason_resign)
            }
        }
        if (reasonText != null) {
            Text(
                reasonText, Modifier.fillMaxWidth(),
                AppColors.textSecondary, textAlign = TextAlign.Center, style = Typography.resultReason
            )
        }

        Spacer(Modifier.height(Spacing.md))

        // The mode is read once, so the per-row XP check and the ranked caption below agree on it.
        val mode = result.mode

        // Places come from list order, so the caller must pass the seats already ranked; index 0
        // is shown as place 1.
        seats.forEachIndexed { placeIx, seat ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = Spacing.xs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With no winner, every row shows "=" instead of a place; otherwise the seat at
                // index 1 shows "2".
                Text(
                    if (winner == null) "=" else (placeIx + 1).toString(),
                    Modifier.width(Spacing.xl),
                    AppColors.textMuted, style = Typography.rankNumber
                )
                KwAvatar(seat.avatar, seat.name, fallbackKey = seat.id, size = Dimens.avatarSmall, isBot = seat.isComputer)
                Spacer(Modifier.width(Spacing.sm))
                // The name takes the remaining width and is cut to one line with an ellipsis, so
                // the side label and XP stay visible.
                Text(
                    seat.name,
                    Modifier.weight(1f),
                    AppColors.textPrimary, style = Typography.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    stringResource(if (seat.side == Player.WHITE) R.string.side_w else R.string.side_b),
                    color = AppColors.textSecondary,
                    style = Typography.caption
                )
                // XP appears only on the local player's row, and only when myXp is non-null and
                // the game was online.
                if (seat.isLocal) {
                    val xp = result.myXp
                    if (xp != null && mode == GameMode.ONLINE) {
                        Spacer(Modifier.width(Spacing.sm))
                        Text(
                            stringResource(R.string.xp_delta, xp), color = AppColors.xpGain,
                            style = Typography.body
                        )
                    }
                }
            }
        }


        // This note uses the same online check, so offline games show neither XP nor this caption.
        if (mode == GameMode.ONLINE) {
            Text(
                stringResource(R.string.ranked_update), color = AppColors.textSecondary,
                style = Typography.caption
            )
        }

        Spacer(Modifier.height(Spacing.lg))
        val againStr = stringResource( R.string.again_hype)
        // Play-again uses the primary button style, and home below it uses the secondary style.
        ChunkyButton(againStr, onPlay, Modifier.fillMaxWidth(), ButtonStyle.Play)

        Spacer(Modifier.height(Spacing.sm))

        val homeStr = stringResource(R.string.home)
        ChunkyButton(homeStr, onHome, Modifier.fillMaxWidth(), ButtonStyle.Secondary)
    }
}
