package game.core

/** Base of the events the offline room engine reports (turns, moves, exits, syncs). */
abstract class GameEvent
