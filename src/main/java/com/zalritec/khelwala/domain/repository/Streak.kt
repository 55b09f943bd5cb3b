package com.zalritec.khelwala.domain.repository

/**
 * Streak status, with the days of the week strip and the milestone ladder.
 */
data class Streak(
    val current: Int = 0,
    val best: Int = 0,
    val playedToday: Boolean = false,
    val atRisk: Boolean = false,
    /** Freezes currently held. */
    val freezes: Int = 0,
    val maxFreezes: Int = 2,
    /** Days until the next freeze. */
    val nextFreezeIn: Int = 7,
    /** Week strip days. */
    val week: List<StreakDay> = emptyList(),
    /** Milestone ladder (day → XP) with reached/claimed state. */
    val milestones: List<StreakMilestone> = emptyList(),
    val nextMilestone: StreakMilestone? = null,
) {
    /** Reached-but-unclaimed milestones. */
    val claimableMilestones: List<StreakMilestone>
        get() = milestones.filter { it.claimable }
}
