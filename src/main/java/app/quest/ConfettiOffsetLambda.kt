package app.quest

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

// Position the XP bubble relative to the origin, shifted up by the current drift.
internal class ConfettiOffsetLambda(
    private val origin: Offset,
    private val driftUp: Float,
) : kotlin.jvm.functions.Function1<androidx.compose.ui.unit.Density, IntOffset> {
    override fun invoke(density: androidx.compose.ui.unit.Density): IntOffset {
        // The bubble is 120dp by 44dp, so moving left 60dp and up 44dp centres it horizontally
        // with its bottom edge at the origin.
        return IntOffset((origin.x - with(density) { 60.dp.toPx() }).roundToInt(), (origin.y - driftUp - with(density) { 44.dp.toPx() }).roundToInt())
    }
}
