/*
 * Create-room request; only mode is required, other fields default null.
 */
package com.zalritec.khelwala.core.network.api

data class CreateRoomRequest(
    val mode: String,
    val playerCount: Int? = null,
    val gameDuration: Int? = null,
    val gameType: String? = null
)
