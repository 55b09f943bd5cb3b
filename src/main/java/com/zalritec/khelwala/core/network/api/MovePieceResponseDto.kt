/*
 * Move result plus whose turn follows; gameEnded defaults to false.
 */
package com.zalritec.khelwala.core.network.api

data class MovePieceResponseDto(
    val move: MoveResultDto,
    val nextTurn: Int,
    val gameEnded: Boolean = false
)
