package app.friends

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Calls [SegmentTab] again with the arguments it was first called with. */
internal class ForwardingComposable(
    private val text: String,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val count: Int,
) {
    @Composable
    operator fun invoke() {
        // The arguments are fixed at construction, so every call repeats the identical tab.
        SegmentTab(text, enabled, onClick, modifier, count)
    }
}
