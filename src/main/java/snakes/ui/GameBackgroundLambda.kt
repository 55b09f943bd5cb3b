/*
 * Draws a centered loading spinner with its label as the content of the game background box.
 */
package snakes.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.game.LoadingSpinner

internal val GameBackgroundLambda: @Composable BoxScope.() -> Unit = {
    LoadingSpinner(Modifier.align(Alignment.Center), showLabel = true)
}
