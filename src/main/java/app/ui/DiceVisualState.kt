package app.ui

/** What a player's die shows: waiting to roll, rolling, or the rolled face. */
enum class DiceVisualState { IDLE, ROLLING, RESULT }
