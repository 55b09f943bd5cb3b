/*
 * An IllegalArgumentException subtype that carries only a message, so handlers for its parent also
 * catch it.
 */
package com.zalritec.khelwala.feature.games.tictactoe.engine

class IllegalMoveException(message: String) : IllegalArgumentException(message)
