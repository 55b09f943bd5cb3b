/*
 * Stores a value derived from its argument into a shared MutableState, with kind choosing how the
 * argument is cast and converted. Each kind expects one argument type, and the unchecked as casts
 * throw ClassCastException when that type does not match.
 */
package app.ui.game

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntSize
import app.update.DownloadingState
import com.zalritec.khelwala.core.model.GameType
import feature.history.ui.ResultFilter
import matchsearch.LobbyPlayer

/**
 * Writes a value taken from the incoming argument into [state].
 *
 * @param kind Selects how the stored value is derived from the argument.
 */
class StateUpdater(
    val state: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> state.value = value as IntSize
            // Stores true only when the window bounds have positive width and height, so a
            // zero-width element gives false.
            1 -> state.value = (value as LayoutCoordinates).boundsInWindow().let { it.width > 0f && it.height > 0f }
            // Keeps at most the first 500 characters.
            2 -> state.value = (value as String).take(500)
            3 -> state.value = value as Boolean
            // Strings longer than 20 characters leave the state unchanged; a 21-character input is
            // dropped.
            4 -> if ((value as String).length <= 20) state.value = value
            5, 6 -> state.value = (value as LayoutCoordinates).positionInRoot()
            // A null GameType stores null.
            7 -> state.value = (value as GameType?)?.id
            8 -> state.value = (value as ResultFilter).name
            9 -> state.value = (value as LayoutCoordinates).positionInWindow()
            10, 11, 12 -> state.value = (value as LayoutCoordinates).boundsInWindow().center
            13 -> state.value = (value as LayoutCoordinates).let { coords ->
                Size(coords.size.width.toFloat(), coords.size.height.toFloat())
            }
            // Fractions are cut toward zero: 2.9 becomes 2.
            14 -> state.value = (value as Number).toInt()
            // Any kind not listed above, including negative ones, wraps the number in
            // DownloadingState.
            15 -> state.value = value as LobbyPlayer
            else -> state.value = DownloadingState((value as Number).toFloat())
        }
    }
}
