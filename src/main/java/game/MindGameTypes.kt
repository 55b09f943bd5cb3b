// The mind games' data under the names their callers use: a yaad round (Round) read as its grid side and target cells,
// and the bot tier (Difficulty2).
package game

typealias GameRound = Round
typealias BotTier = Difficulty2

/** The side of the round's square grid. */
val Round.n: Int get() = grid

/** The cells to remember, by index in the n×n grid. */
val Round.targets: List<Int> get() = cells
