/*
 * Wraps an action in a composable chunky button with a string-resource label, a width of twice the
 * hero icon size, and SpacerLambda as trailing content.
 */
package app.leaderboard

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.Dimens
import app.ui.game.ChunkyButton

internal fun heroButtonLambda(action: () -> Unit): @Composable () -> Unit = {
    ChunkyButton(
        text = stringResource(id = 2_131_690_067),
        onClick = action,
        modifier = Modifier.width(Dimens.heroIconSize * 2),
        trailing = SpacerLambda,
    )
}
