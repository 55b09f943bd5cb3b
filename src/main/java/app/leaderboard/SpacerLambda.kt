/*
 * Trailing slot content for the hero button, calling buttonIcon with 0f.
 */
package app.leaderboard

import androidx.compose.runtime.Composable
import app.ui.game.buttonIcon

internal val SpacerLambda: @Composable () -> Unit = {
    buttonIcon(0f)
}
