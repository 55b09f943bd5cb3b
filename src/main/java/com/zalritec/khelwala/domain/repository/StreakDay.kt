package com.zalritec.khelwala.domain.repository

/** One week-strip day. */
data class StreakDay(
    val date: String,
    val state: StreakDayState,
)
