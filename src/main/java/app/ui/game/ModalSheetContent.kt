/*
 * Wraps caller-supplied column content in a full-width column that clears the navigation bar and
 * adds sheet padding.
 */
package app.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing

class ModalSheetContent(private val content: @Composable ColumnScope.() -> Unit) {
    @Composable
    fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(
                    horizontal = Spacing.sheetHorizontal,
                    vertical = Spacing.sheetVertical,
                ),
            verticalArrangement = Arrangement.Top,
        ) {
            content()
        }
    }
}
