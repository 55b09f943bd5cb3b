package com.zalritec.khelwala.core.game.state

/** Delegates to [base]; falls back to descending score when it reports a tie. */
internal class ScoreTiebreakComparator(
    private val base: Comparator<PlayerState>
) : Comparator<PlayerState> {
    override fun compare(a: PlayerState, b: PlayerState): Int {
        val c = base.compare(a, b)
        // The arguments are reversed to sort by descending score: scores 30 and 10 put 30 first.
        return if (c != 0) c else b.score.compareTo(a.score)
    }
}
