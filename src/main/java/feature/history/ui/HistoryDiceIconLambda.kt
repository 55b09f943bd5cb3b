/*
 * Composable that plays the Dice emoji Lottie animation at the fixed size Dimens.diceIconSize.
 */
package feature.history.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.Dimens

@Composable
fun HistoryDiceIconLambda() {
    KwLottie(EmojiAsset.Dice, modifier = Modifier.size(Dimens.diceIconSize))
}
