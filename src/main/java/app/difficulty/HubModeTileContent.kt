/*
 * Draws the body of a hub mode tile as a BoxScope receiver lambda, so an instance can be passed
 * where a Box expects its content. A Column stacks a colored card area, a title and an
 * online/offline chip, and the card area grows to fill whatever height the other two leave.
 */
package app.difficulty

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material.icons.rounded.WifiOff
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.ui.game.DiceVisualState
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import app.ui.game.KwChip
import app.ui.game.KwSpinner

class HubModeTileContent(
  private val backgroundColor: Color, private  val label: String,
  private val offline: Boolean, private  val loading: Boolean, private  val image: EmojiAsset,
) : @Composable BoxScope.() -> Unit {
  @Composable override fun invoke(scope: BoxScope) {
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(Spacing.large),
    verticalArrangement = Arrangement.Top,
  ) {
    // weight(1f) gives this box all the column height not used by the title, spacer and chip, so
    // those stay pinned below it however tall the tile is.
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .weight(1f)
        .clip(AppShapes.card)
        .background(backgroundColor),
      contentAlignment = Alignment.Center,
    ) {
      // While loading, a spinner takes the image's place; otherwise the image fills 80 percent of
      // the box in each direction.
      if (!loading) KwLottie(image, Modifier.fillMaxSize(0.8f))
      else KwSpinner()
    }

    // Long labels stop at two lines with an ellipsis, so the card area keeps a predictable share
    // of the height.
    Text(
      text = label, style = Typography.title, color = AppColors.textPrimary,
      modifier = Modifier.padding(top = Spacing.medium),
      overflow = TextOverflow.Ellipsis,
      maxLines = 2,
    )

    Spacer(Modifier.height(Spacing.small))

    // The offline flag alone picks the chip's text, visual state and Wi-Fi icon, so the three
    // always agree.
    KwChip(
      text     = stringResource(if (offline) R.string.chip_offline else R.string.chip_online),
      kind     = if (offline) DiceVisualState.Ineligible else DiceVisualState.Selected,
      icon     = if (offline) Icons.Rounded.WifiOff else Icons.Rounded.Wifi,
    )
  }
  }
}
