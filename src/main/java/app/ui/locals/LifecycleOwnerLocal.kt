package app.ui.locals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Y_2
import androidx.lifecycle.l0_2

/**
 * Defaults to null, so rememberLifecycleOwner falls back to the owner found from the current view.
 */
val LocalLifecycleOwner: ProvidableCompositionLocal<Any?> = compositionLocalOf(defaultFactory = NullDefaultProvider)

// Falls back to the owner attached to the current view when none is provided.
@Composable
fun rememberLifecycleOwner(): l0_2? {
    // A provided value of any other type makes this cast throw.
    val local = LocalLifecycleOwner.current as l0_2?
    return local ?: Y_2.h(LocalView.current)
}
