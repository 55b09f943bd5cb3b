/*
 * Wraps a month summary, a label and a streak so that invoking the instance renders a
 * CalendarCard; the variant value picks a branch, and both branches make the same call.
 */
package streak.ui

import androidx.compose.runtime.Composable

import com.zalritec.khelwala.domain.repository.MonthSummary
import com.zalritec.khelwala.domain.repository.Streak

class StreakCardContent(
    val summary: MonthSummary,
    val label: String,
    val streak: Streak,
    val changed: Int,
    val variant: Int
) {
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                CalendarCard(summary, label, streak)
            }
            else -> {
                CalendarCard(summary, label, streak)
            }
        }
    }
}
