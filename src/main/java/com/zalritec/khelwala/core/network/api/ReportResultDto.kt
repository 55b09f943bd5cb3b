/*
 * Holds one optional id that stays null when none is given.
 */
package com.zalritec.khelwala.core.network.api

data class ReportResultDto(
    val id: String? = null
)
