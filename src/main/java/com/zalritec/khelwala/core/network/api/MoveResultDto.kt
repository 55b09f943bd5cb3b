/*
 * One piece's move between positions, with optional capture, home and extra-turn flags.
 */
package com.zalritec.khelwala.core.network.api

data class MoveResultDto(
    val pieceId: Int,
    val fromPosition: Int,
    val toPosition: Int,
    val captured: CapturedPieceDto? = null,
    val reachedHome: Boolean = false,
    val extraTurn: Boolean = false
)
