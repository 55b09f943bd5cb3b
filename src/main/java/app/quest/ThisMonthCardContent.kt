/*
 * Lays out the body of a monthly summary card from a MonthSummary. A header row shows the title
 * and played/won record on the left, with an optional label chip and a days-played count on the
 * right. Below that comes a row of up to five game tiles, then an empty-state hint if nothing was
 * played. The invoke parameters are not read, so the content depends only on the stored summary
 * and on highlighted, which becomes every tile's active state.
 */
package app.quest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.MonthSummary
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.DiceVisualState
import app.ui.game.KwChip

internal class ThisMonthCardContent(
    private val summary: MonthSummary,
    private val highlighted: Boolean,
) {
    @Composable
    fun invoke(
        columnScope: ColumnScope?,
        composer: Composer?,
        intValue: Int
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column all the width left over once the right-hand column has
            // been measured.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    stringResource(R.string.this_month),
                    color = AppColors.textPrimary,
                    style = Typography.title,
                )
                Text(
                    stringResource(
                        R.string.record_of,
                        summary.totalPlayed,
                        summary.totalWon,
                    ),
                    color = AppColors.textSecondary,
                    style = Typography.body,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // A blank or whitespace-only label hides the chip, but the spacer below it is
                // still added.
                if (!summary.label.isBlank()) KwChip(summary.label, kind = DiceVisualState.Selected)
                Spacer(Modifier.height(Spacing.xs))
                Text(
                    stringResource(R.string.days_played, summary.daysPlayed),
                    color = AppColors.textMuted,
                    style = Typography.label,
                )
            }
        }
        Spacer(Modifier.height(Spacing.lg))
        // Sum of plays across all games, used to size each tile's proportion
        // bar; at least 1 so the division never goes by zero.
        val totalGamePlays = summary.games.sumOf { it.played }.coerceAtLeast(1)
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.spacedBy(Spacing.sm),
        ) {
            // Only the first five entries, in list order, get tiles, yet each fraction is computed
            // against plays from all games. With plays 4, 3, 2, 1, 1, 9 the total is 20, so the
            // first tile gets 0.2 and the five shown tiles add up to 0.55.
            for (game in summary.games.take(5)) {
                // A game is marked favourite only if it matches summary.favourite and has at least
                // one play.
                gameMonthTile(
                    game = GameType.fromId(game.gameType),
                    played = game.played,
                    won = game.won,
                    fraction = game.played.toFloat() / totalGamePlays,
                    isFavourite = summary.favourite == game.gameType && game.played > 0,
                    active = highlighted,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // The hint depends on summary.totalPlayed, not on the per-game sum computed above.
        if (summary.totalPlayed == 0) {
            Spacer(Modifier.height(Spacing.md))
            Text(
                stringResource(R.string.first_match_empty),
                color = AppColors.textHint,
                style = Typography.body,
            )
        }
    }
}
