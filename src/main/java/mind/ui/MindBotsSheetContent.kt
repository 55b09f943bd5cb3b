/*
 * Renders the body of a sheet about one MindBot. It shows a tinted header with the title, portrait
 * and rating, then a fun fact, star rows for the traits and a play button. Calling the instance
 * inside a column adds these elements to that column in order. Pressing play clears dialogState
 * and then passes the bot to onAction.
 */
package mind.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import game.MindBot

/**
 * dialogState holds the bot currently shown; the only write here sets it to null.
 */
internal class MindBotsSheetContent(
    val bot: MindBot,
    val onAction: (Any?) -> Any?,
    val dialogState: MutableState<MindBot?>,
) {

    /**
     * Each child is emitted one after another, so the elements stack in the caller's column.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The header positions its children by Box alignment, and its background is the bot's tint
        // at 18% opacity.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(AppShapes.sheet)
                .background(Color(bot.tint).copy(alpha = 0.18f))
                .padding(Spacing.lg),
        ) {
            Text(
                text = titleOf(bot),
                color = AppColors.text,
                style = Typography.headline,
                modifier = Modifier.align(Alignment.TopStart),
            )
            BotPortrait(
                bot = bot,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(top = Spacing.xl),
                size = 120.dp,
            )
            // Clip comes before background so the score backdrop takes the small rounded shape,
            // and padding comes last so the number sits inset within it.
            Text(
                text = bot.rating.toString(),
                color = AppColors.accent,
                style = Typography.display,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .clip(AppShapes.small)
                    .background(AppColors.scoreBg)
                    .padding(horizontal = Spacing.ms, vertical = Spacing.xs),
            )
        }
        Spacer(Modifier.height(Spacing.ms))
        Text(stringResource(R.string.label_fun_fact).uppercase(), color = AppColors.muted, style = Typography.caption)
        // funFact is clamped to 0..13 before indexing, so 20 reads entry 13 and -1 reads entry 0.
        Text(
            stringResource(buttonTextIds[bot.funFact.coerceIn(0, 13)]),
            color = AppColors.text,
            style = Typography.body,
        )
        HorizontalDivider(color = AppColors.divider, modifier = Modifier.padding(vertical = Spacing.ms))
        Text(stringResource(R.string.label_traits).uppercase(), color = AppColors.muted, style = Typography.caption)
        Spacer(Modifier.height(Spacing.sm))

        // Each pair links a label resource to the bot's value for that trait, which Stars then
        // draws.
        val traits = listOf(
            R.string.label_speed to bot.speed,
            R.string.label_accuracy to bot.accuracy,
            R.string.label_memory to bot.memory,
        )
        // One row per trait: its label followed by a star rating
        for (entry in traits) {
            Row(
                Modifier.padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed label width makes every row's stars start at the same horizontal
                // position.
                Text(
                    stringResource(entry.first),
                    color = AppColors.text,
                    style = Typography.label,
                    modifier = Modifier.width(96.dp),
                )
                Stars(entry.second)
            }
        }

        Spacer(Modifier.height(Spacing.lg))
        // The lambda is remembered per onAction and bot. It clears dialogState before calling
        // onAction(bot), and it ends in Unit so it returns nothing instead of onAction's Any?.
        ChunkyButton(
            text = stringResource(R.string.btn_play_vs),
            onClick = remember(onAction, bot) { { dialogState.value = null; onAction(bot); Unit } },
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Play,
        )
        Text(
            stringResource(R.string.mind_bots_note),
            color = AppColors.subtle,
            style = Typography.button,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Spacing.sm),
        )
        Spacer(Modifier.height(Spacing.lg))
    }
}
