/*
 * Outcome of applying a move: an optional capture plus earned score.
 */
package game.core

data class MoveExecution(val captured: Capture?, val scoreEarned: Int = 0)
