package chess

/** How a game ended: who won ([kind]) and why ([reason]). */
data class Reason(val kind: Outcome, val reason: ReasonType)
