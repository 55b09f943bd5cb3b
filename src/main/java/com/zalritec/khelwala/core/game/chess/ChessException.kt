package com.zalritec.khelwala.core.game.chess

/**
 * Chess-specific exception
 */
class ChessException(message: String) : IllegalArgumentException(message)
