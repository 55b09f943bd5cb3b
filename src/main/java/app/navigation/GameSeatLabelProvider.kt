package app.navigation

import app.navigation.NavOptionSets as GraphicsLayerLambda
import androidx.navigation.NavHostController
import com.zalritec.khelwala.core.model.GameType

/**
 * [kind]=0 takes (game, online) and opens room creation for that game or a local two-player game;
 * any other [kind] takes (online, players) and does the same for snakes.
 */
internal class GameSeatLabelProvider(
    private val actions: NavHostController,
    private val kind: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * The arguments are untyped. Passing one kind the other kind's arguments fails at the casts
     * with ClassCastException.
     */
    override fun invoke(a: Any?, b: Any?) {
        when (kind) {
            0 -> {
                val game = a as GameType
                val isOnline = b as Boolean
                val route = if (isOnline) {
                    Screen.CreateRoom.createRoute(gameId = game.id)
                } else {
                    GameViewModel2.createRoute("2P", game.id)
                }
                actions.navigate(route, GraphicsLayerLambda.gameNavOptions)
            }
            else -> {
                val inviteFriend = a as Boolean
                val targetUid = b as Int
                val route = if (inviteFriend) {
                    Screen.CreateRoom.createRoute(gameId = "snakes")
                } else {
                    // A value of 4 or more selects "4P" and anything lower selects "2P". For
                    // example, 3 gives "2P" and 4 gives "4P".
                    GameViewModel2.createRoute(if (targetUid >= 4) "4P" else "2P", "snakes")
                }
                actions.navigate(route, GraphicsLayerLambda.snakesNavOptions)
            }
        }
    }
}
