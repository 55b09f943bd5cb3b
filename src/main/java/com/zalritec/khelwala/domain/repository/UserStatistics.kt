/*
 * A plain value holder for a user's game totals, win rate and streaks; it computes nothing itself.
 */
package com.zalritec.khelwala.domain.repository

data class UserStatistics(
    val gamesPlayed: Int,
    val gamesWon: Int,
    val gamesLost: Int,
    val winRate: Double,
    val totalScore: Int,
    val currentStreak: Int,
    val bestStreak: Int,
    val averageGameDuration: Int,
    val favoriteMode: String?,
)
