package com.zalritec.khelwala.domain.repository

/** A single player in a match. */
data class MatchPollPlayer(
    val userId: String,
    val displayName: String?,
    val avatar: String?,
)
