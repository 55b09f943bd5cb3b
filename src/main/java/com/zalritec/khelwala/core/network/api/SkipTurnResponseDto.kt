package com.zalritec.khelwala.core.network.api

/**
 * Answer to a skipped turn; like MovePieceResponseDto it names the seat whose turn comes next.
 */
data class SkipTurnResponseDto(
    val nextTurn: Int? = null
)
