/*
 * Posts a LaunchGame side effect through Orbit's SimpleSyntax, built from the held room code,
 * player name and seat index plus the room's game type.
 */
package matchsearch

import com.zalritec.khelwala.core.model.GameRoom
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

class PostSeatSideEffect(private val roomCode: String, private val playerName: String, private val seatIndex: Int, private val room: GameRoom) {
    suspend operator fun <S : Any> invoke(simpleSyntax: SimpleSyntax<S, in LaunchGame>) = simpleSyntax.postSideEffect(LaunchGame(roomCode, playerName, room.gameType, seatIndex))
}
