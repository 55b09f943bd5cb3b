package matchsearch

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Content of a lobby seat: a [Seat] sized 56 dp when [compact], 64 dp otherwise.
 */
@Composable
fun SeatContent(compact: Boolean, occupied: Boolean, index: Int) {
    // Only the size depends on compact; occupied and index pass through unchanged.
    Seat(
        seatSize = if (compact) 56.dp else 64.dp,
        Occupied = occupied,
        index = index
    )
}
