package com.zalritec.khelwala.domain.repository

/**
 * Buddy summary.
 *
 *  - [count]           buddies
 *  - [max]             buddy cap
 *  - [bestShared]      best shared streak
 *  - [pendingIncoming] invites waiting on the user's accept
 */
data class BuddySummary(
    val count: Int = 0,
    val max: Int = 5,
    val bestShared: Int = 0,
    val pendingIncoming: Int = 0,
)
