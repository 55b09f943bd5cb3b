/*
 * Carries a claim's awarded xp; totalXp and level may be null.
 */
package com.zalritec.khelwala.domain.repository

data class EngagementClaim(
    val xp: Int,
    val totalXp: Int?,
    val level: Int?
)
