package app.dradato

/** One visible board event. Time is in milliseconds.
 *  [bodies] > 1 means several impacts were merged into this one event. */
data class RalsatraImpact(
    val timeMs: Int,
    val kind: Board,
    val strength: Float,      // 0..1
    val x: Float,             // board position of the impact
    val y: Float,
    val body: Int,            // index of the body that made the impact
    val bodies: Int,          // how many impacts were merged into this one
)
