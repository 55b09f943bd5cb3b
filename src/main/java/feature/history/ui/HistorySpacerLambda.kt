/*
 * Composable that renders app.ui.game.buttonIcon, imported under another name, with the argument
 * 0f.
 */
package feature.history.ui

import androidx.compose.runtime.Composable
import app.ui.game.buttonIcon as playDieIcon

@Composable
fun HistorySpacerLambda() {
    playDieIcon(0f)
}
