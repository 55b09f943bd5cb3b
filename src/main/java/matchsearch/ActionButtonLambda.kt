package matchsearch

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Redraws a SegmentButton with the captured arguments when its scope recomposes.
class ActionButtonLambda(val status: String, val selected: Boolean, val modifier: Modifier,
                          val enabled: Boolean, val onAction: () -> Unit): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are fixed at construction, so changing them needs a new instance.
        SegmentButton(status, selected, modifier, enabled, onAction)


    }}
