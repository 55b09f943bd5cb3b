/*
 * Body of a move request; actionId may be left null.
 */
package com.zalritec.khelwala.core.network.api

data class MovePieceRequest(
    val pieceId: Int,
    val actionId: String? = null
)
