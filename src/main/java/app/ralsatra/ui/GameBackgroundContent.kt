/*
 * Defines the box content that RalsatraScreen passes to GameBackground: a KwSpinner centered in
 * the enclosing box.
 */
package app.ralsatra.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.game.KwSpinner

internal val GameBackgroundContent: @Composable BoxScope.() -> Unit = {
    KwSpinner(
        modifier = Modifier.align(Alignment.Center),
    )
}
