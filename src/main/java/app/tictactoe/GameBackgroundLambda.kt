/*
 * Supplies content for an enclosing Box that places a KwSpinner at its centre, using BoxScope's
 * align modifier.
 */
package app.tictactoe

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.game.KwSpinner

internal val gameBackgroundContent: @Composable BoxScope.() -> Unit = {
    KwSpinner(
        modifier = Modifier.align(Alignment.Center),
    )
}
