package app.tictactoe2

/** The two players' marks; X moves first in a new game. */
enum class Mark { X, O }
