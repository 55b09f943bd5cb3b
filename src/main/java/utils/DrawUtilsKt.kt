package utils

import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerState

/** The results' rows. */
object DrawUtilsKt {
    /** The seated players (the vacant seat left out) in finishing order: the rankings, then the rest by score. */
    fun playersOf(state: GameState): List<PlayerState> {
        val seated = state.players.filter { !it.id.startsWith("empty-seat-") }
        val ranked = state.rankings.mapNotNull { pos -> seated.firstOrNull { it.position == pos } }
        return ranked + seated.filter { it !in ranked }.sortedByDescending { it.score }
    }
}
