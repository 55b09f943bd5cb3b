/*
 * Stores a hub button's inputs so the button can be handed around as a @Composable () -> Unit and
 * drawn later.
 */
package app.difficulty

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.game.EmojiAsset

class HubActionButtonContent(
  private val title: String, private  val enabled: Boolean, private  val textColor: Color, private  val onClick: () -> Unit, private val modifier: Modifier,
  private  val selected: Boolean, private  val highlighted: Boolean, private  val icon: EmojiAsset,
) : @Composable () -> Unit {
  /**
   * The arguments go to HubModeTile by position, so their order here must match its parameter
   * list.
   */
  @Composable override fun invoke(): Unit = HubModeTile(title, enabled, textColor, onClick, modifier, selected, highlighted, icon)
}
