/*
 * Carries a required diceValue; eligiblePieces defaults to an empty list and canRollAgain to false
 * when not given.
 */
package com.zalritec.khelwala.core.network.api

data class RollDiceResponseDto(
    val diceValue: Int,
    val eligiblePieces: List<Int> = emptyList(),
    val canRollAgain: Boolean = false
)
