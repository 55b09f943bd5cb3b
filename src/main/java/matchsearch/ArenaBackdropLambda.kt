/*
 * Builds the match search screen as content for a Box, padded clear of the status and navigation
 * bars. A row of three chips sits on top: the game type name, the players required, and a fixed
 * label. Below it, a crossfade fills the rest of the height and shows the found view when
 * uiState.matchFound is true, otherwise the searching view. skipAnimation sets the crossfade
 * length to zero and is also passed down to both views.
 */
package matchsearch

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.account.screen.ClickAction
import app.ui.game.DiceVisualState
import app.ui.game.SwitchInvoker
import app.ui.theme.Spacing
import com.zalritec.khelwala.core.model.GameType
import app.ui.game.KwChip

/**
 * Holds everything both bodies need, so invoke reads only these fields and the receiver's layout
 * scope.
 */
private class ArenaBackdropLambda(
    private val uiState: MatchSearchState,
    private val skipAnimation: Boolean,
    private val player: ArenaPlayer,
    private val callbacks: BoardPair,
    private val elapsedSeconds: Int,
    private val clickAction: ClickAction,
    private val theme: SwitchInvoker
) : @Composable() (BoxScope.() -> Unit) {
    @Composable
    override fun invoke(boxScope: BoxScope) {
        Column(
          modifier = Modifier.fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = Spacing.screenHorizontal),
          horizontalAlignment = Alignment.CenterHorizontally
        ) {
          Spacer(Modifier.height(Spacing.lg))
          Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            KwChip(
              text = stringResource(when (GameType.fromId(uiState.gameType)) {
              GameType.RALSATRA -> 2131689733
              GameType.CHESS -> 2131689734
              GameType.HISAAB -> 2131689735
              GameType.JODO -> 2131689736
              GameType.LUDO -> 2131689737
              GameType.SNAKES -> 2131689738
              GameType.TICTACTOE -> 2131689739
              GameType.YAAD -> 2131689740
            }), kind = DiceVisualState.OnDark, compact = true,
            )
            // playersRequired is passed as the format argument of the string resource.
            KwChip(stringResource(2131689988, uiState.playersRequired), kind = DiceVisualState.OnDark, compact = true)
            KwChip(stringResource(2131689989), kind = DiceVisualState.OnDark, compact = true)
          }
          Spacer(Modifier.height(Spacing.lg))
          // weight(1f) gives this area all the height left under the chips and spacers;
          // skipAnimation turns the 220 ms tween into a 0 ms switch.
          Crossfade(targetState = uiState.matchFound, modifier = Modifier.weight(1f), animationSpec = tween(
            if (skipAnimation) 0 else 220
          ), label = "phase") { phaseActive ->
            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
              // phaseActive is the crossfade's own copy of matchFound, so each fading layer keeps
              // drawing the body it started with.
              if (phaseActive) FoundBody(uiState, player, skipAnimation, callbacks)
              else SearchingBody(uiState, player, elapsedSeconds, skipAnimation, clickAction, theme)
            }
          }
        }
    }
}
