/*
 * Monthly totals for one game type: games played, games won and minutes.
 */
package com.zalritec.khelwala.domain.repository

data class MonthGameStat(val gameType: String, val played: Int, val won: Int, val minutes: Int)
