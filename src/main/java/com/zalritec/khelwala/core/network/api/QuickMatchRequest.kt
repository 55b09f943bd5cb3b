/*
 * Holds a required mode, plus optional checkOnly and gameType fields that stay null unless set.
 */
package com.zalritec.khelwala.core.network.api

data class QuickMatchRequest(
    val mode: String,
    val checkOnly: Boolean? = null,
    val gameType: String? = null
)
