/*
 * Turns a seat list into a game start: each seat becomes a name-and-computer pair, which either
 * goes to the home view model's pass-and-play intent or is written into a route for the navigator.
 * The boolean flags pick the route, and only the Snakes and Ralsatra routes carry every seat,
 * while chess and tic-tac-toe take just two names.
 */
package app.navigation

import android.net.Uri
import app.difficulty.HubSeat
import androidx.navigation.NavController
import com.zalritec.khelwala.feature.home.HomeViewModel
import app.home.CreatePassAndPlayGame
import org.orbitmvi.orbit.syntax.simple.intent

/** Seat-setup callback: online it runs [CreatePassAndPlayGame] with the seats, otherwise it builds
 *  the pass-and-play route of Snakes, Ralsatra, Chess or Tic-tac-toe. */
internal class SeatsLaunchAction(
    private val isOnline: Boolean,
    private val viewModel: HomeViewModel,
    private val snakes: Boolean,
    private val navigator: NavController,
    private val ralsatra: Boolean,
    private val chess: Boolean,
) : (List<HubSeat>) -> Unit {
    override operator fun invoke(seats: List<HubSeat>) {
        val pairs = seats.map { it.name to it.computer }
        if (isOnline) {
            viewModel.intent { viewModel.CreatePassAndPlayGame(ArrayList(pairs)) }
        } else {
            // Only the first true flag counts: snakes, then ralsatra, then chess.
            when {
                // Each seat is written as name~1 for a computer or name~0 for a person, joined by
                // |, then URL-encoded as one query value; e.g. seats Ann (person) and Bot
                // (computer) give Ann~0|Bot~1 before encoding.
                snakes -> navigator.navigate(
                    "snakes?mode=pass&seats=" +
                        Uri.encode(pairs.joinToString("|") { "${it.first}~${if (it.second) 1 else 0}" }),
                )
                ralsatra -> navigator.navigate(
                    "ralsatra?mode=pass&seats=" +
                        Uri.encode(pairs.joinToString("|") { "${it.first}~${if (it.second) 1 else 0}" }),
                )
                chess -> {
                    // An empty seat list throws here; with a single seat its name fills both p1
                    // and p2.
                    val p1 = seats[0].name
                    val p2 = seats.getOrElse(1) { seats[0] }.name
                    navigator.navigate("chess?mode=pass&p1=${Uri.encode(p1)}&p2=${Uri.encode(p2)}")
                }
                else -> {
                    val p1 = seats[0].name
                    val p2 = seats.getOrElse(1) { seats[0] }.name
                    navigator.navigate(
                        "tictactoe?mode=pass&p1=${Uri.encode(p1)}&p2=${Uri.encode(p2)}",
                    )
                }
            }
        }
    }
}
