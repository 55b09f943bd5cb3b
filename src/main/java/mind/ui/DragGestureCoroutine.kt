package mind.ui

import androidx.compose.foundation.gestures.detectDragGestures

/**
 * Runs the drag-and-drop gesture for a single tile and calls [owner]'s
 * [DuelController.applyGuess] when the user drops it on a free cell.
 *
 * No-ops immediately when [isLocked] is `true` or when [canDrag] is `false`.
 *
 * @param isLocked Skips the gesture when `true`.
 * @param canDrag Skips the gesture when `false`.
 * @param index Index of the tile in the tile-tray row.
 * @param offsetState Position of the tile the drag starts from.
 * @param targetState Holds the dragged tile index and pointer position while
 *   dragging; cleared on drag-end or cancel.
 * @param owner Controller that holds the board and fires [DuelController.applyGuess].
 * @param cellBounds Live map of cell-index → on-screen [Rect], used to decide
 *   which cell the drop landed on.
 */
internal suspend fun androidx.compose.ui.input.pointer.PointerInputScope.dragGestureCoroutine(
    isLocked: Boolean,
    canDrag: Boolean,
    index: Int,
    offsetState: androidx.compose.runtime.MutableState<androidx.compose.ui.geometry.Offset>,
    targetState: androidx.compose.runtime.MutableState<Pair<Int, androidx.compose.ui.geometry.Offset>?>,
    owner: DuelController,
    cellBounds: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, androidx.compose.ui.geometry.Rect>
) {
    // `isLocked` and `canDrag` are read once, when the gesture starts. Drag deltas are consumed
    // and added to the pointer position. The tile's offset plus `pos` gives the point tested
    // against `cellBounds`.
    if (!isLocked && canDrag) detectDragGestures(onDragStart = { pos ->
        targetState.value = index to (offsetState.value + pos)
    }, onDragEnd = {
        val end = targetState.value?.second
        targetState.value = null
        if (end != null) {
            // If rects overlap, the first entry in map order takes the drop.
            val drop = cellBounds.entries.firstOrNull { it.value.contains(end) }?.key
            if (drop != null) {
                // State is read at drop time, so locks or changes made during the drag apply.
                val s = owner._state.value
                val p = s.puzzle
                if (p != null && DuelController.canAct(s)) {
                    val filled = s.filledSlots()
                    // A tile already in a slot cannot be placed again. Drops only land on free
                    // cells, and a drop replaces whatever tile that slot held.
                    if (index !in filled && drop in p.freeCellIndices()) owner.applyGuess(-1,
                        s.slots.toMutableList().also { list -> list[drop] = index })
                }
            }
        }
    }, onDragCancel = { targetState.value = null }) { change, dragAmount ->
        change.consume(); targetState.value = targetState.value?.let { (i, pos) -> i to pos + dragAmount }
    }
}
