package app.ralsatra

/**
 * What one simulated shot gives: the shot as aimed, the recorded [snapshots] (empty unless
 * recorded), the rule [events], the [state] after the shot and the ticks it took (600 per second).
 */
class Move(
    val shot: Piece,
    val snapshots: List<SimSnapshot>,
    val events: List<RulesEvent>,
    val state: RalsatraState,
    val steps: Int,
)
