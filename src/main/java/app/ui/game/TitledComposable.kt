package app.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Holds all arguments for KwAvatar. color may be null and is passed as is. The forwarded
 * changed flags always have bit 0 set.
 */
class TitledComposable(
    private val title: String,
    private val subtitle: String,
    private val modifier: Modifier,
    private val hint: String,
    private val fraction: Float,
    private val color: Color?,
    private val enabled: Boolean,
    private val count: Int,
    private val changed: Int,
    private val unused: Int,
) {
    @Composable
    operator fun invoke() {
        KwAvatar(
            title,
            subtitle,
            modifier,
            hint,
            fraction,
            color,
            enabled,
            count,
            updateChangedFlags(changed or 1),
            unused,
        )
    }
}
