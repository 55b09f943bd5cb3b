/*
 * Shows a single spinner centred in its box, drawn through the object's invoke operator as a
 * BoxScope extension.
 */
package app.chess

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.game.KwSpinner

internal object ChessBoxContent {
    @Composable
    operator fun BoxScope.invoke() {
        KwSpinner(modifier = Modifier.align(Alignment.Center))
    }
}
