/*
 * Renders one month of a streak calendar as a Compose grid inside a column: a centered title, a
 * row of weekday captions, then week rows of seven square cells. Invoking an instance works out
 * the leading blank cells from the weekday of the first day. For each date in the month it looks
 * up that date's entry in days by its ISO date string. Each cell takes one of four styles, chosen
 * in a fixed priority of played, frozen, today and then plain, and the selection border is applied
 * only to plain cells.
 */
package streak.ui

import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Dimens
import app.ui.theme.Typography
import app.quest.FreezeShield as FreezeBadge
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalritec.khelwala.domain.repository.MonthDay
import com.zalritec.khelwala.domain.repository.MonthSummary
import java.time.LocalDate
import java.time.YearMonth

/**
 * Holds the data for one render; days maps date strings in LocalDate.toString form, yyyy-MM-dd, to
 * that day's record.
 */
class CalendarCardContent(
    val summary: MonthSummary,
    val month: YearMonth,
    val days: LinkedHashMap<String, MonthDay>,
    val selectedDate: LocalDate,
    val today: LocalDate
) {
    /**
     * Declared as an extension on ColumnScope so it can only be invoked inside a Column, which
     * stacks the title, the header row and the week rows.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Falls back to the capitalized month name when the summary has no label
        var label = summary.label
        if (label.isBlank()) {
            // Example: a month of MARCH gives march and then March, so the title reads March
            // followed by the year.
            label = month.month.name.lowercase().replaceFirstChar { it.uppercase() }
        }
        Text(
            text = label + " " + month.year,
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.textPrimary,
            textAlign = TextAlign.Center,
            style = Typography.title
        )
        Spacer(Modifier.height(Spacing.medium))
        Row(Modifier.fillMaxWidth()) {
            // Weekday headers, Monday first
            listOf(2131690324, 2131690328, 2131690329, 2131690327, 2131690323, 2131690325, 2131690326).forEach { resId ->
                Text(
                    text = stringResource(resId),
                    modifier = Modifier.weight(1f),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = Typography.caption
                )
            }
        }
        Spacer(Modifier.height(Spacing.small))
        // Number of empty cells before the first day in a Monday-first week
        val offset = month.atDay(1).dayOfWeek.value - 1
        val daysInMonth = month.lengthOfMonth()
        // Ceiling division of leading blanks plus days by seven; a month starting on a Wednesday
        // has offset 2, and with 31 days this gives (2 + 31 + 6) / 7 = 5 rows.
        val rows = (offset + daysInMonth + 6) / 7
        for (week in 0 until rows) {
            Row(Modifier.fillMaxWidth()) {
                for (column in 0 until 7) {
                    // Maps a grid position to a day of the month; with offset 2, week 0 column 0
                    // gives -1 and stays blank, while column 2 gives 1. Cells past daysInMonth at
                    // the end of the last row are blank as well.
                    val dayNumber = week * 7 + column - offset + 1
                    // Starts empty and gains a border only in the plain branch below, when the
                    // date is selected.
                    var extra: Modifier = Modifier
                    Box(
                        modifier = Modifier.weight(1f).aspectRatio(1f).padding(3.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        if (dayNumber in 1..daysInMonth) {
                            val date = month.atDay(dayNumber)
                            val day = days[date.toString()]
                            // && binds tighter than ||, so a day counts as played when its played
                            // flag is set or its games count is positive; a missing entry counts
                            // as zero games.
                            val played = day != null && day.played || (day?.games ?: 0) > 0
                            val frozen = day != null && day.frozen
                            val isSelected = date == selectedDate
                            // Played wins over frozen, and both win over today, so a played day
                            // that is also today or selected shows only the filled accent circle.
                            if (played) {
                                Box(
                                    modifier = Modifier.fillMaxSize().clip(CircleShape).background(AppColors.accent),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = dayNumber.toString(),
                                        color = AppColors.onAccent,
                                        style = Typography.body
                                    )
                                }
                            } else if (frozen) {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    FreezeBadge(true, 26.dp, Modifier)
                                }
                            } else if (date == today) {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Box stacks its children in order, so the highlight is drawn
                                    // first and the day number over it.
                                    DayHighlight(Modifier.fillMaxSize())
                                    Text(
                                        text = dayNumber.toString(),
                                        color = AppColors.accent,
                                        style = Typography.caption
                                    )
                                }
                            } else {
                                val base = Modifier.fillMaxSize().clip(CircleShape)
                                if (isSelected) {
                                    extra = extra.border(Dimens.thin, AppColors.accent, CircleShape)
                                }
                                Box(
                                    modifier = base.then(extra),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = dayNumber.toString(),
                                        color = if (day == null && !isSelected) AppColors.textSecondary else AppColors.textPrimary,
                                        style = Typography.body
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
