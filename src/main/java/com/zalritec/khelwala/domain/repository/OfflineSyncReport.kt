/*
 * Counts from syncing offline items, split by outcome, plus how many remain.
 */
package com.zalritec.khelwala.domain.repository

data class OfflineSyncReport(
    val accepted: Int,
    val duplicates: Int,
    val rejected: Int,
    val remaining: Int,
)
