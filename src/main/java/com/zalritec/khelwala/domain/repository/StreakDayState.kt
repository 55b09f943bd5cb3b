package com.zalritec.khelwala.domain.repository

/**
 * State of a calendar cell. Unknown or null values map to [FUTURE].
 */
enum class StreakDayState {
    PLAYED,
    FROZEN,
    MISSED,
    TODAY,
    FUTURE,
    ;

    companion object {
        /**
         * Matching ignores case; null, empty or unrecognised strings become FUTURE instead of
         * failing.
         */
        fun from(s: String?): StreakDayState = when (s?.lowercase()) {
            "played" -> PLAYED
            "missed" -> MISSED
            "frozen" -> FROZEN
            "today" -> TODAY
            else -> FUTURE
        }
    }
}
