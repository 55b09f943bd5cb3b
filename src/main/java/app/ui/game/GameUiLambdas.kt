/*
 * Holds two empty composable lambdas, one for box scope and one for row scope, for use as no-op
 * content slots.
 */
package app.ui.game

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object GameUiLambdas {
    val boxLambda: @Composable BoxScope.() -> Unit = {}
    val rowLambda: @Composable RowScope.() -> Unit = {}
}
