/*
 * Month rollup of day entries and per-game stats with overall totals; every field has a default,
 * so MonthSummary() builds an empty summary with no favourite.
 */
package com.zalritec.khelwala.domain.repository

data class MonthSummary(
    val month: String = "",
    val label: String = "",
    val daysPlayed: Int = 0,
    val days: List<MonthDay> = emptyList(),
    val games: List<MonthGameStat> = emptyList(),
    val totalPlayed: Int = 0,
    val totalWon: Int = 0,
    val favourite: String? = null,
)
