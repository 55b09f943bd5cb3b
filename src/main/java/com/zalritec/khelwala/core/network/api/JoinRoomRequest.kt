/*
 * Carries the join-room request body, and every field is nullable and defaults to null.
 */
package com.zalritec.khelwala.core.network.api

data class JoinRoomRequest(
    val roomId: String? = null,
    val roomCode: String? = null,
    val password: String? = null,
    val games: List<String>? = null
)
