package com.zalritec.khelwala.domain.repository

/**
 * One challenge.
 */
data class Challenge(
    val id: String,
    val code: String,
    val title: String,
    val description: String?,
    val period: ChallengePeriod,
    val metric: String,
    val gameType: String?,
    val target: Int,
    val progress: Int,
    val xp: Int,
    val icon: String?,
    val accent: String?,
    val status: ChallengeStatus,
    val endsAt: Long?,
) {
    /** Progress fraction, clamped to 0..1; 1 when there is no positive target. */
    val fraction: Float
        get() = if (target <= 0) 1f else (progress.toFloat() / target).coerceIn(0f, 1f)
}
