package game.core

/** A candidate bot move with its score parts, their weighted total and the reasons behind them. */
class ScoredMove(val move: AiMove) {
    var capture = 0.0
    var safety = 0.0
    var positional = 0.0
    var block = 0.0
    var finish = 0.0
    var look = 0.0
    var form = 0.0
    var total = 0.0
    val reasons = ArrayList<String>()
}
