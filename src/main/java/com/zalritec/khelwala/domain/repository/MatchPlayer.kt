/*
 * One player's non-null outcome in a match, including colour and pawns finished.
 */
package com.zalritec.khelwala.domain.repository

data class MatchPlayer(
    val userId: String,
    val displayName: String,
    val color: String,
    val placement: Int,
    val score: Int,
    val pawnsFinished: Int
)
