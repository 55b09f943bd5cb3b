/*
 * One player's entry in a history item; placement and score default to 0.
 */
package com.zalritec.khelwala.domain.repository

data class HistoryPlayerInfo(
    val userId: String? = null,
    val displayName: String?,
    val avatar: String?,
    val placement: Int = 0,
    val score: Int = 0
)
