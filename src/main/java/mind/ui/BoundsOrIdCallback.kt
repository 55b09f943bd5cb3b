/*
 * Adapts one callback to two argument types, chosen by kind. Kind 0 passes the bounds of a
 * LayoutCoordinates in the root; any other kind passes a GameType's id. An argument of the wrong
 * type throws ClassCastException.
 */
package mind.ui

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import com.zalritec.khelwala.core.model.GameType

class BoundsOrIdCallback(
    private val callback: (Any) -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> callback(
                (value as LayoutCoordinates)
                    .boundsInRoot(),
            )
            else -> callback(
                (value as GameType).id,
            )
        }
    }
}
