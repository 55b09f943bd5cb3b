/*
 * Per-day entry for a month view: its date, whether played or frozen, and the games count.
 */
package com.zalritec.khelwala.domain.repository

data class MonthDay(val date: String, val played: Boolean, val frozen: Boolean, val games: Int)
