/*
 * Lazy-list item that inserts a blank gap of Spacing.itemGap height; the scope argument is
 * ignored, and the stateless class is reused through its companion Instance.
 */
package app.friends

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing

internal class SpacerItemLambda {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(Spacing.itemGap))
    }

    companion object {
        val Instance = SpacerItemLambda()
    }
}
