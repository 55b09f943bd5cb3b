/*
 * One streak milestone rung: day count, XP reward and progress flags.
 */
package com.zalritec.khelwala.domain.repository

/** One milestone rung. */
data class StreakMilestone(
    val days: Int,
    val xp: Int,
    val reached: Boolean,
    val claimed: Boolean,
) {
    /**
     * Streak.claimableMilestones filters on this, so claimed or unreached rungs are excluded.
     */
    val claimable: Boolean get() = reached && !claimed
}
