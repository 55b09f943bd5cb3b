/*
 * Builds a composable that shows a 72dp LoadingIndicator driven by isLoading.
 */
package matchsearch

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal fun ProgressIndicatorLambda(isLoading: Boolean): @Composable () -> Unit = {
    LoadingIndicator(72.dp, isLoading)
}
