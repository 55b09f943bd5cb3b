package app.account.actions

import androidx.compose.runtime.Composable
import mind.ui.DuelPlayer
import mind.ui.DuelTopBar

/**
 * Redraws a composable that takes two strings, a flag and three further
 * arguments, with the captured values.
 *
 * Mode 0 renders [DiceColors.reportOption] (a third string and two callbacks);
 * any other mode renders [DuelTopBar] (two players and an optional number).
 */
internal class SafetyReportOption(
    private val mode: Int,
    private val title: String,
    private val subtitle: String,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val selected: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The casts hold only when the captured values match the mode; otherwise composing throws
        // ClassCastException. DuelTopBar takes first, second and third ahead of title and
        // subtitle.
        when (mode) {
            0 -> DiceColors.reportOption(
                title,
                subtitle,
                first as String,
                second as () -> Unit,
                third as () -> Unit,
                selected)
            else -> DuelTopBar(
                first as DuelPlayer,
                second as DuelPlayer,
                third as Int?,
                title,
                subtitle,
                selected)
        }
    }
}
