/*
 * Captures a modifier and a spacing value so KwLogo can be drawn later by invoking this object.
 */
package app.ui.game

import androidx.compose.ui.unit.Dp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ModifierFloatWrapper(
    private val modifier: Modifier,
    private val spacing: Dp
) {

    @Composable
    operator fun invoke() {
        KwLogo(modifier, spacing)
    }
}
