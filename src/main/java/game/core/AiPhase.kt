package game.core

/**
 * Where a bot's turn stands in a room: nothing pending, waiting out botTurnDelay before the roll,
 * or waiting out botMoveDelay before the move.
 */
enum class AiPhase { IDLE, ROLL, MOVE }
