/*
 * Plays the trophy emoji animation through KwLottie.
 */
package app.leaderboard

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.Dimens

/**
 * The square side is the hero icon size, half the hero button's width.
 */
internal val TrophyIconLambda: @Composable () -> Unit = {
    KwLottie(
        anim = EmojiAsset.Trophy,
        modifier = Modifier.size(Dimens.heroIconSize),
    )
}
