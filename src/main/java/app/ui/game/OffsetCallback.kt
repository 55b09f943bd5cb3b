/*
 * Writes into two states from a callback value. Case 0 stores a layout's window position and size,
 * and any other index takes username input text and its validation result.
 */
package app.ui.game

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import app.onboarding.validateUsername

class OffsetCallback(
    val caseIndex: Int,
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> {
                val layoutCoordinates = value as LayoutCoordinates
                firstState.value = layoutCoordinates.positionInWindow()
                secondState.value = layoutCoordinates.size
            }
            else -> {
                val text = value as String
                // Input over 20 characters is ignored and both states keep their values, so a
                // 21-character paste leaves the field unchanged. Empty text clears the second
                // state to null.
                if (text.length <= 20) {
                    firstState.value = text
                    secondState.value = if (text.length == 0) null else validateUsername(text)
                }
            }
        }
    }
}
