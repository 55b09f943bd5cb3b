/*
 * Composable that plays the Cool emoji Lottie animation at the fixed size Dimens.coolIconSize.
 */
package feature.history.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.Dimens

@Composable
fun HistoryCoolIconLambda() {
    KwLottie(EmojiAsset.Cool, modifier = Modifier.size(Dimens.coolIconSize))
}
