/*
 * Packs the arguments of one SummaryCard call into a Function0 object, so the card can be passed
 * around as plain content.
 */
package feature.history.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class FilterChipRenderer(
    private val state: ItemCard2,
    private val index: Int,
    private val selected: Boolean,
    private val minValue: Int?,
    private val maxValue: Int?,
    private val enabled: Boolean,
    private val modifier: Modifier,
) : Function0<Unit> {
    /**
     * Marked composable so it can call SummaryCard; every field is forwarded unchanged.
     */
    @Composable
    override fun invoke() {
        SummaryCard(
            state = state,
            index = index,
            selected = selected,
            minValue = minValue,
            maxValue = maxValue,
            enabled = enabled,
            modifier = modifier,
        )
    }
}
