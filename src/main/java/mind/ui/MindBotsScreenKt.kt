/*
 * Shows the bot picker for one game: a header, a scrolling column with one card per bot tier, and
 * a bottom sheet for the chosen bot. The beaten tiers come from beatenTiers, and
 * BotRoster.isTierUnlocked uses them to decide each tier's state. One selection state is shared by
 * every card and the sheet content: a non-null bot opens the sheet, and dismissing it sets the
 * selection back to null. titleOf picks a bot's roster name by slot.
 */
package mind.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.ui.game.KwHeroHeader
import app.ui.game.KwBottomSheet
import app.ui.game.KwCard
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.core.model.GameType
import game.BotRoster
import game.BotTier
import game.MindBot
import app.bot.BotRoster as BotNames
import app.helpers.gameTypeLabelRes
import mindprogress.beatenTiers

/** String resource ids, in a fixed order. */
val buttonTextIds: IntArray = intArrayOf(2131689892, 2131689893, 2131689898, 2131689899, 2131689900, 2131689901, 2131689902, 2131689903, 2131689904, 2131689905, 2131689894, 2131689895, 2131689896, 2131689897)

@Composable
fun MindBotsScreen(game: GameType, onBack: NavAction, onStartBot: (Any?) -> Any?) {
    val nav = onBack
    val dispatch = onStartBot
    val context = LocalContext.current
    // remember has no keys here, so this is read on first composition only and is not read again
    // on recomposition.
    val wins = remember { beatenTiers(context, game) }
    // The state object itself goes to the cards and the sheet content, while selected reads and
    // writes it here; null means no sheet is shown.
    val selection = remember { mutableStateOf<MindBot?>(null) }; var selected by selection

    Column(modifier = Modifier
        .fillMaxSize()
        .background(AppColors.background)
        .windowInsetsPadding(WindowInsets.navigationBars), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        KwHeroHeader(title = stringResource(2131689907), onBack = nav, subtitle = stringResource(gameTypeLabelRes(game)))
        // weight(1f) gives this column the height left under the header, so only the list scrolls
        // and the header stays in place.
        Column(modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.screenHorizontal), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(Spacing.sectionTop))
            Text(text = stringResource(2131689906), style = Typography.title, color = AppColors.textPrimary)
            Text(text = stringResource(2131689908), style = Typography.body, color = AppColors.textSecondary)
            Spacer(Modifier.height(Spacing.itemGap))
            // This makes one card per tier, in the enum's declaration order.
            for (level in BotTier.entries) {
                val unlocked = BotRoster.isTierUnlocked(level, wins)
                KwCard(modifier = Modifier.fillMaxWidth().padding(bottom = Spacing.itemGap), padding = Spacing.itemGap) {
                    MindBotsCard(locked = unlocked, level = level, selection = selection)
                }
            }
            Spacer(Modifier.height(Spacing.listBottom))
        }
    }
    // The sheet exists only while a bot is selected; dismissing it clears the selection, which
    // removes the sheet on the next recomposition.
    selected?.let { bot ->
        KwBottomSheet(onDismiss = { selected = null }) {
            Column(Modifier.padding(horizontal = Spacing.screenHorizontal)) { MindBotsSheetContent(bot, dispatch, selection).invoke(this) }
        }
    }
}

/** A roster bot's display name, falling back to the bot's own name. */
fun titleOf(bot: MindBot): String {
    // A slot of 0 or below skips the lookup. Otherwise the first roster entry with a matching slot
    // gives the name; for example, slot 3 with no entry for 3 falls back to bot.name.
    return if (bot.rosterSlot > 0) BotNames.current.firstOrNull { it.slot == bot.rosterSlot }?.name ?: bot.name else bot.name
}
