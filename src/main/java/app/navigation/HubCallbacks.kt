package app.navigation

import android.net.Uri
import androidx.navigation.NavController
import com.zalritec.khelwala.core.model.GameType

// The game hub's callbacks that sat in other parts' kind-switch classes, moved out of them:
// app/friends/ScreenLambda.kt's kind 3 and app/ui/game/ActionLambda.kt's kind 3.

/** A mind game's pass and play with the two players' names (app/friends ScreenLambda kind 3). */
class HubPassAndPlay(private val kind: Int, private val owner: Any?, private val target: Any?) : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
        when (kind) {
            3 -> {
                val p1Id = p1 as String
                val p2Id = p2 as String
                val gameId = (target as GameType).id
                // Encoding keeps names containing "&", "=" or spaces from splitting the query
                // string; "A&B" becomes "A%26B".
                val p1Enc = Uri.encode(p1Id)
                val p2Enc = Uri.encode(p2Id)
                (owner as NavController).navigate("mind?game=$gameId&mode=pass&p1=$p1Enc&p2=$p2Enc")
            }

        }
    }
}

/** A game's room with friends (app/ui/game ActionLambda kind 3); [flag] leaves the game unchosen. */
class HubFriendsAction(private val target: NavController, private val callback: GameType, private val flag: Boolean) : () -> Unit {
    private val kind = 3

    override fun invoke() {
        when (kind) {
            3 -> {
                val id = (callback as GameType).id
                // flag set means no preselected game type, so the route is built with a null id.
                val route = Screen.CreateRoom.createRoute(gameId = if (!flag) id else null)
                (target as NavController).navigate(route)
            }

        }
    }
}

/** The hub's Play online: the game's quick match for [seats] players (4P or 2P). */
internal class FriendRequestReducer(
    private val isLudo: Boolean,
    private val viewModel: Any?,
    private val navController: NavController,
    private val game: GameType,
) : (GameType, Int) -> Unit {
    override fun invoke(type: GameType, seats: Int) {
        navController.navigate(GameViewModel2.createRoute(if (seats == 4) "4P" else "2P", type.id))
    }
}
