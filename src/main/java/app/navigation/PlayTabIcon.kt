/*
 * Draws the play tab icon as a composable lambda that takes a tint color, chosen by the selected
 * flag given at construction. When selected, it plays the TabPlay Lottie once at the larger size;
 * otherwise it shows a Casino icon tinted with the passed color.
 */
package app.navigation

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Casino
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.Dimens
import app.ui.theme.Dimens as ConfettiEffectRunner

internal class PlayTabIcon(
    private val selected: Boolean,
) : @Composable (Color) -> Unit {
    @Composable
    override fun invoke(color: Color) {
        if (selected) {
            // ConfettiEffectRunner names the same Dimens object under an import alias, so both
            // branches read one size source.
            KwLottie(
                anim = EmojiAsset.TabPlay,
                modifier = Modifier.size(ConfettiEffectRunner.selectedTabIconSize),
                loop = false,
            )
        } else {
            Icon(
                imageVector = Icons.Rounded.Casino,
                contentDescription = null,
                modifier = Modifier.size(Dimens.tabIconSize),
                tint = color,
            )
        }
    }
}
