/*
 * Lays out a card as a column filling its parent: a centered game-type icon on top, then a
 * one-line title, a spacer and a StatusBadge. Both the icon's dimming and the badge read
 * gameType.live, so they always agree on whether the game is live.
 */
package app.difficulty

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import com.zalritec.khelwala.core.model.GameType
import app.helpers.gameTypeIconRes
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

@Composable
fun GameCardContent(
    title: String,
    gameType: GameType,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.cardPadding),
        verticalArrangement = Arrangement.Top,
    ) {
        // weight(1f) gives this box all the height the title, spacer and badge leave over, and the
        // image fills 95% of that height as a square.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is dimmed while the game isn't live
            Image(
                painter = painterResource(gameTypeIconRes(gameType)),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxHeight(0.95f)
                    .aspectRatio(1f)
                    .alpha(if (!gameType.live) 0.55f else 1f),
            )
        }
        // A long title is cut to one line with an ellipsis rather than wrapping, so extra lines
        // never take height from the icon box.
        Text(
            text = title,
            modifier = Modifier.padding(top = Spacing.titleSpacing),
            style = Typography.cardTitle,
            color = AppColors.cardTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Uses the same spacing as the title's top padding, so the title sits evenly between the
        // icon and the badge.
        Spacer(Modifier.height(Spacing.titleSpacing))
        StatusBadge(gameType.live)
    }
}
