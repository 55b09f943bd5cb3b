/*
 * A Group built from a LocalDate; equal dates give equal keys.
 */
package feature.history.ui

import java.time.LocalDate

data class HistoryDateKey(val date: LocalDate) : Group
