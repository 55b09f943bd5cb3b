/*
 * The three ways a chess game can end, also named GameResult.
 */
package chess

enum class Outcome { WHITE_WINS, BLACK_WINS, DRAW }

typealias GameResult = Outcome
