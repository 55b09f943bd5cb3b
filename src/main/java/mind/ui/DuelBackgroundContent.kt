/*
 * Draws the duel's background as one spinner centred inside the enclosing Box, with nothing else
 * on screen.
 */
package mind.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.game.KwSpinner

/**
 * Background scene — centred spinner.
 */
@Composable
internal fun BoxScope.DuelBackgroundContent() {
    KwSpinner(Modifier.align(Alignment.Center), true)
}
