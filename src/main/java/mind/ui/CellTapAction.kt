package mind.ui


/**
 * Tap callback shared by several call sites; [kind] selects what a tap on [cellIndex] does.
 */
class CellTapAction(
    private val receiver: Any,
    private val cellIndex: Int,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            TAP_NUMBER_COMPUTER -> (receiver as DuelController).onSlotTapped(cellIndex)
            TAP_NUMBER_MULTIPLAYER -> {
                val c = receiver as DuelController
                val st = c.state.value
                val p = st.puzzle
                // Ignores the tap unless a puzzle is loaded, the state allows acting, this tray
                // entry isn't already placed, and the index lies inside the tray.
                if (p != null && DuelController.canAct(st) && cellIndex !in st.filledSlots() &&
                    cellIndex in 0 until p.tray.size
                ) {
                    // A selected cell is used only while it is free and still empty (slot value
                    // below 0).
                    val target = st.selectedCell.takeIf {
                        it in p.freeCellIndices() && st.slots[it] < 0
                    } ?: p.freeCellIndices().firstOrNull { st.slots[it] < 0 }
                    if (target != null) {
                        val newSlots = st.slots.toMutableList().also { it[target] = cellIndex }
                        // Looks only past target, without wrapping; -1 means no empty free cell
                        // follows, e.g. after filling the last one.
                        val nextCell = p.freeCellIndices().firstOrNull {
                            it > target && newSlots[it] < 0
                        } ?: -1
                        c.applyGuess(nextCell, newSlots)
                    }
                }
            }
            TAP_SLOT -> (receiver as DuelController).onSlotTapped(cellIndex)
        }
    }

    private companion object {
        /** Forwards the tapped index to [DuelController.onSlotTapped]. */
        const val TAP_NUMBER_COMPUTER = 0

        /** Puts tray entry [cellIndex] into the selected free cell, or the first empty one,
         *  then moves the selection to the next empty free cell. */
        const val TAP_NUMBER_MULTIPLAYER = 1

        /** Also forwards the index to [DuelController.onSlotTapped]. */
        const val TAP_SLOT = 2
    }
}
