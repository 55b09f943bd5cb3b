/*
 * Pairs a player id with the captured piece's integer id.
 */
package com.zalritec.khelwala.core.network.api

data class CapturedPieceDto(
    val playerId: String,
    val pieceId: Int
)
