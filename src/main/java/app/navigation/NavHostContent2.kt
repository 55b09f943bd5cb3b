/*
 * Renders one navigation destination's composable, chosen by kind, so one class can be registered
 * for many graph entries. For kinds 0 to 10, payload is cast to NavHostController, and each screen
 * receives callbacks built from NavAction, FreezeShieldUpdate or GameController instances bound to
 * that controller, with a fixed number selecting the step. Any other kind treats payload as a list
 * and value as an index into it, and draws a single EntryRow. scope is never read.
 */
package app.navigation

import com.zalritec.khelwala.core.model.LeaderboardEntry
import feature.history.ui.HistoryScreen
import app.friends.FriendsScreen
import app.chess.ChessScreen
import app.ralsatra.ui.RalsatraScreen
import app.leaderboard.EntryRow
import app.leaderboard.LeaderboardScreen
import app.onboarding.OnboardingScreen
import app.tictactoe.tttScreen
import mind.ui.MindDuelScreen
import snakes.ui.SnakesScreen
import streak.ui.StreakGoalScreen
import streak.ui.streakScreen
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Destination content selected by [kind]. For kinds 0..10 [payload] is the nav controller
 * and [value] the back stack entry; otherwise [payload] is the leaderboard list and [value]
 * the item index.
 */
internal class NavHostContent2(
    private val kind: Int,
    private val payload: Any,
) {
    /**
     * Both arguments are Any, so a mismatch between kind and the real argument types shows up as a
     * ClassCastException at a cast below.
     */
    @Composable
    fun invoke(
        scope: Any,
        value: Any,
    ) {
        when (kind) {
            0 -> {
                val navigator = payload as NavHostController
                // NavAction kind 0 pops the back stack when the screen goes back.
                tttScreen(
                    onBack = NavAction(navigator, 0),
                    onNavigateToFriends = FreezeShieldUpdate(navigator, 1),
                )
            }

            1 -> {
                val navigator = payload as NavHostController
                FriendsScreen(
                    onBack = FreezeShieldUpdate(navigator, 2),
                    onNavigateToRoom = FreezeShieldUpdate(navigator, 3),
                )
            }

            2 -> {
                val navigator = payload as NavHostController
                val entry = value as NavBackStackEntry
                // Only tab=buddy selects tab 1. A null arguments bundle, a missing tab or any
                // other value selects tab 0.
                val initialTab = if (entry.arguments
                        ?.getString("tab") == "buddy"
                ) 1 else 0
                // NavAction kind 3 pops the back stack, and kind 4 navigates to streak_goal with
                // NavOptionsAction.navigateRouteN.
                streakScreen(
                    onBack = NavAction(navigator, 3),
                    onNavigateToFriends = NavAction(navigator, 4),
                    initialTab = initialTab,
                )
            }

            3 -> {
                val navigator = payload as NavHostController
                // NavAction kind 5 pops the back stack.
                StreakGoalScreen(
                    onBack = NavAction(navigator, 5),
                )
            }

            4 -> {
                val navigator = payload as NavHostController
                // NavAction kind 7 pops the back stack, and kind 8 navigates to home with
                // navigateHomeRoute8.
                HistoryScreen(
                    onBack = NavAction(navigator, 7),
                    onAction = NavAction(navigator, 8),
                )
            }

            5 -> {
                val navigator = payload as NavHostController
                // NavAction kind 13 pops the back stack, and kind 14 navigates home with
                // leaderboardHomeOptions.
                LeaderboardScreen(
                    onBack = NavAction(navigator, 13),
                    onGoHome = NavAction(navigator, 14),
                )
            }

            6 -> {
                val navigator = payload as NavHostController
                // On completion, NavAction kind 15 navigates home with onboardingHomeOptions.
                OnboardingScreen(
                    onComplete = NavAction(navigator, 15),
                )
            }

            7 -> {
                val navigator = payload as NavHostController
                // For each game screen, onBack uses a distinct NavAction kind, each of which pops
                // the back stack.
                MindDuelScreen(
                    onBack = NavAction(navigator, 24),
                    appNavViewModel = GameController(navigator, 0),
                )
            }

            8 -> {
                val navigator = payload as NavHostController
                SnakesScreen(
                    onBack = NavAction(navigator, 25),
                    appNavViewModel = GameController(navigator, 1),
                )
            }

            9 -> {
                val navigator = payload as NavHostController
                ChessScreen(
                    onBack = NavAction(navigator, 26),
                    onNavigateToFriends = FreezeShieldUpdate(navigator, 7),
                )
            }

            10 -> {
                val navigator = payload as NavHostController
                RalsatraScreen(
                    onBack = NavAction(navigator, 27),
                    onNavigateToFriends = FreezeShieldUpdate(navigator, 8),
                )
            }

            else -> {
                // value must be an in-range Int. An index past the end of the list throws, and an
                // element that is not a LeaderboardEntry fails the cast.
                val index = value as Int
                EntryRow(
                    entry = (payload as List<*>)[index] as LeaderboardEntry,
                )
            }
        }
    }
}
