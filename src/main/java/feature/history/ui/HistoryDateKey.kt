package feature.history.ui

import java.time.LocalDate

/**
 * Key for history entries grouped under one calendar date; equality follows the date.
 */
data class On(val date: LocalDate) : HistoryKey
