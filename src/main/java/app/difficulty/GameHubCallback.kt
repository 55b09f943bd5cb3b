/*
 * Click handler that clears sheetOpen to close the sheet, then passes absorbHuman to onSeatClick.
 */
package app.difficulty

import androidx.compose.runtime.MutableState

class GameHubCallback(
    private val onSeatClick: (Int) -> Unit,
    private val absorbHuman: Int,
    private val sheetOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sheetOpen.value = false
        onSeatClick(absorbHuman)
    }
}
