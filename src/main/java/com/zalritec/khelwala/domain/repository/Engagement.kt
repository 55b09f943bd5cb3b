/*
 * Bundles one engagement snapshot of streak, month and challenges, with buddies defaulted and
 * starterQuest optional.
 */
package com.zalritec.khelwala.domain.repository

data class Engagement(
    val today: String,
    val streak: Streak,
    val month: MonthSummary,
    val challenges: List<Challenge>,
    val buddies: BuddySummary = BuddySummary(),
    val starterQuest: StarterQuestState? = null,
)
