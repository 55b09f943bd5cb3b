/*
 * Captures the eight arguments for one game-type tile and replays them as a parameterless
 * composable, so the tile can be passed around as an ordinary @Composable () -> Unit value.
 */
package app.difficulty

import androidx.compose.runtime.Composable
import app.navigation.HubFriendsAction as ActionLambda
import app.navigation.FriendRequestReducer
import app.navigation.DifficultyLaunchAction
import app.navigation.NavAction
import app.navigation.SeatsLaunchAction
import com.zalritec.khelwala.core.model.GameType

internal class GameTypeTileContent(
  private val gameType: GameType, private  val selected: Boolean,
  private  val enabled: Boolean, private  val onClick: NavAction<Unit>,
  private  val onSelect: DifficultyLaunchAction, private  val onToggle: SeatsLaunchAction, private  val extraContent: FriendRequestReducer,
  private  val extraOptions: ActionLambda,
) : @Composable () -> Unit {
  /**
   * Each call forwards the stored values unchanged and by position to GameHubScreen.
   */
  @Composable override fun invoke(): Unit = GameHubScreen(gameType, selected, enabled, onClick, onSelect, onToggle, extraContent, extraOptions)
}
