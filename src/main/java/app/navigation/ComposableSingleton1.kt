/*
 * A composable singleton that always renders ContentPlaceholder with 0f.
 */
package app.navigation

import androidx.compose.runtime.Composable
import app.components.ContentPlaceholder

object ComposableSingleton1 : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ContentPlaceholder(0f)
    }
}
