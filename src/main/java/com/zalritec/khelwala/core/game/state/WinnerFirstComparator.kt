package com.zalritec.khelwala.core.game.state

/** Puts the winner first; leaves all other ordering untouched. */
internal class WinnerFirstComparator(private val winner: Int) : Comparator<PlayerState> {
    /**
     * true compares above false, so swapping the arguments puts the winner first. Any two
     * non-winners return 0, and a stable sort keeps their order.
     */
    override fun compare(a: PlayerState, b: PlayerState): Int =
        (b.position == winner).compareTo(a.position == winner)
}
