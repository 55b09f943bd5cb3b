/*
 * Renders the screen for a game route. It reads the game id from the back-stack entry, gets
 * HomeViewModel through Hilt and shows MindLandingScreen or GameHubScreen depending on the game's
 * mind flag. View-model side effects are collected for as long as the route is shown, and results
 * from started activities go back to the same view model. Hub games can also start a computer game
 * automatically from the route's cpu argument.
 */
package app.navigation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.difficulty.GameHubScreen
import app.navigation.HubPassAndPlay as ScreenLambda
import app.navigation.HubFriendsAction as ActionLambda
import app.home.HomeResultCallback as HomeEventHandler
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.home.HomeViewModel
import com.zalritec.khelwala.navigation.NavigationViewModel
import mind.ui.MindLandingScreen

internal class GameRouteContent(
    private val navigationViewModel: NavigationViewModel,
    private val actions: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, entry: NavBackStackEntry,
    ) {
        val context = LocalContext.current
        // The side-effect collector receives this remembered coroutine scope, not the animation
        // scope parameter that it shadows, so its work is tied to this composable staying in
        // composition.
        val scope = rememberCoroutineScope()
        val gameId = entry.arguments?.getString("game")
        val gameType = GameType.fromId(gameId)
        val viewModel: HomeViewModel = hiltViewModel()
        val state by viewModel.container.stateFlow.collectAsState()
        // The launcher is registered once per composition, and every result it gets is handed to
        // the same view model that drives this screen.
        val sharedGameLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeEventHandler(viewModel, 6))
        // Keyed on Unit, the collector starts once when the route enters composition, is not
        // restarted by recompositions and is cancelled when the route leaves.
        LaunchedEffect(Unit) { SideEffectCollectorJob(viewModel, scope, actions, context, navigationViewModel, sharedGameLauncher).run() }
        // Mind games never reach the hub branch, so the cpu auto-start below applies only to hub
        // games.
        if (gameType.mind) {
            MindLandingScreen(
                game = gameType,
                isGuest = state.isGuest,
                onBack = NavAction(actions, 21),
                onSinglePlayer = GameLaunchAction(actions, gameType, 0),
                onTwoPlayer = GameLaunchAction(actions, gameType, 1),
                onOnline = GameLaunchAction(actions, gameType, 2),
                onBots = ScreenLambda(3, actions, gameType),
            )
        } else {
            val isLudo = gameType == GameType.LUDO
            val isSnakes = gameType == GameType.SNAKES
            val isChess = gameType == GameType.CHESS
            val isRalsatra = gameType == GameType.RALSATRA
            val launchDifficultyGame = PlayComputerAction(
                isLudo, viewModel, isChess, actions, isSnakes, isRalsatra,
            )
            val arguments = entry.arguments
            // Bundle.getInt already yields 0 for a missing key, and the elvis covers an entry with
            // no arguments at all, so autoCpu is 0 in both cases.
            val autoCpu = arguments?.getInt("cpu") ?: 0
            // rememberSaveable keeps this flag across configuration changes and process
            // recreation, so the value AutoStartGameAction sees carries over after the activity is
            // rebuilt.
            var autoStartRequested = rememberSaveable { mutableStateOf(false) }
            // Keyed on autoCpu, the effect runs again only when a different cpu value arrives for
            // this entry.
            LaunchedEffect(autoCpu) { AutoStartGameAction(autoCpu, isLudo, viewModel, launchDifficultyGame, gameType, autoStartRequested).run() }
            // The loading state applies only to Ludo, and only while the view model is creating an
            // AI game.
            GameHubScreen(
                game = gameType,
                isGuest = state.isGuest,
                isLoading = isLudo && state.isCreatingAIGame,
                onBack = NavAction(actions, 22),
                onPlayComputer = launchDifficultyGame,
                onOnlineHost = SeatsLaunchAction(isLudo, viewModel, isSnakes, actions, isRalsatra, isChess),
                onJoinByCode = FriendRequestReducer(isLudo, viewModel, actions, gameType),
                onFriends = ActionLambda(actions, gameType, isLudo),
            )
        }
    }
}
