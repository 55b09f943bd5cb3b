/*
 * Pairs a SnakesState with a list of SnakeEvent values.
 */
package app.game.screen

data class SnakesResult(val state: SnakesState, val events: List<SnakeEvent>)
