/*
 * Registers the destinations of the navigation graph on a NavGraphBuilder. Some use literal
 * routes: login, onboarding, home, friends, streak_goal, notifications, history, account and
 * leaderboard. Others use route constants, each giving a route string (state) and an argument list
 * (config). NavHost calls invoke with its builder, and each destination gets a content lambda
 * object built from the captured view model and controller. Several destinations share
 * NavHostContent2 or NavHostContentLambda and differ only by the integer passed in.
 */
package app.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.quest.ChallengeItemContent
import com.zalritec.khelwala.navigation.NavigationViewModel

/**
 * loggedIn reaches the home and account destinations, index only home, and userState only account.
 * viewModel and navController are shared across most content objects.
 */
internal class NavHostGraphBuilder(
    private val viewModel: NavigationViewModel,
    private val navController: NavHostController,
    private val loggedIn: Boolean,
    private val index: Int,
    private val userState: State<*>
) : (NavGraphBuilder) -> Unit {

    /**
     * The start destination is chosen by the caller's NavHost, not by the order of registration
     * here.
     */
    override fun invoke(builder: NavGraphBuilder) {
        val viewModel = this.viewModel
        val navController = this.navController

        builder.composable(
            "login",
            content = NavHostContentLambda(viewModel, navController)
        )
        builder.composable(
            "onboarding",
            content = NavHostContent2(6, navController)
        )
        builder.composable(
            "home",
            content = HomeComposable(
                loggedIn,
                index,
                navController,
                viewModel
            )
        )

        // For route constants, state is the route pattern Navigation matches, and config lists the
        // named arguments it parses from that pattern.
        val gameHub = GameHubRoute.ROUTE
        builder.composable(
            gameHub.state,
            arguments = gameHub.config,
            content = GameRouteContent(viewModel, navController)
        )

        val gameSelect = GameSelectRoute.ROUTE
        builder.composable(
            gameSelect.state,
            arguments = gameSelect.config,
            content = StreakComponents(navController)
        )

        val mind = MindRoute.MIND
        builder.composable(
            mind.state,
            arguments = mind.config,
            content = NavHostContent2(7, navController)
        )

        val snakes = SnakesRoute.SNAKES
        builder.composable(
            snakes.state,
            arguments = snakes.config,
            content = NavHostContent2(8, navController)
        )

        val chess = ChessRoute.CHESS
        builder.composable(
            chess.state,
            arguments = chess.config,
            content = NavHostContent2(9, navController)
        )

        val ralsatra = RalsatraRoute.RALSATRA
        builder.composable(
            ralsatra.state,
            arguments = ralsatra.config,
            content = NavHostContent2(10, navController)
        )

        val ticTacToe = TicTacToeRoute.TIC_TAC_TOE
        builder.composable(
            ticTacToe.state,
            arguments = ticTacToe.config,
            content = NavHostContent2(0, navController)
        )

        // The three-argument NavHostContentLambda is used with 0 here, 1 for notifications and 2
        // for the GameViewModel2 route. Login uses the two-argument form.
        val createRoom = CreateRoomRoute.ROUTE
        builder.composable(
            createRoom.state,
            arguments = createRoom.config,
            content = NavHostContentLambda(0, navController, viewModel)
        )

        // Friends is registered twice: under this literal route with NavHostContent2(1) and under
        // FriendsRoute's pattern with NavHostContent2(2).
        builder.composable(
            "friends",
            content = NavHostContent2(1, navController)
        )

        val friends = FriendsRoute.ROUTE
        builder.composable(
            friends.state,
            arguments = friends.config,
            content = NavHostContent2(2, navController)
        )

        builder.composable(
            "streak_goal",
            content = NavHostContent2(3, navController)
        )
        builder.composable(
            "notifications",
            content = NavHostContentLambda(1, navController, viewModel)
        )
        builder.composable(
            "history",
            content = NavHostContent2(4, navController)
        )

        // Account is the only destination that receives the session state forwarded from the
        // scaffold.
        val userState = this.userState
        builder.composable(
            "account",
            content = ChallengeItemContent(
                navController,
                viewModel,
                userState,
                loggedIn
            )
        )

        // Leaderboard likewise has two entries: this route-constant form with
        // NavHostContentLambda(2), and the literal "leaderboard" route below with
        // NavHostContent2(5).
        val leaderboard = GameViewModel2.ROUTE
        builder.composable(
            leaderboard.state,
            arguments = leaderboard.config,
            content = NavHostContentLambda(2, navController, viewModel)
        )
        builder.composable(
            "leaderboard",
            content = NavHostContent2(5, navController)
        )
    }
}
