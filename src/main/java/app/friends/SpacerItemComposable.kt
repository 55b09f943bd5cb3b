/*
 * Adds a fixed vertical gap, the theme's item spacing, as an entry inside a lazy list item.
 */
package app.friends

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing

@Composable
internal fun LazyItemScope.SpacerItemComposable() {
    Spacer(Modifier.height(Spacing.itemSpacing))
}
