// The navigation graph's snakes and carrom (ralsatra) destinations and NavHostContent2's kinds 8 and
// 10, moved out of NavHostGraphBuilder.kt and NavHostContent2.kt: they wait on the snakes/carrom step
// (SnakesRoute.kt, RalsatraRoute.kt and their screens), and go back into those files at the merge.

// NavHostGraphBuilder.invoke, after the chess destination:
        val snakes = SnakesRoute.SNAKES
        builder.composable(
            snakes.state,
            arguments = snakes.config,
            content = NavHostContent2(8, navController)
        )
        val ralsatra = RalsatraRoute.RALSATRA
        builder.composable(
            ralsatra.state,
            arguments = ralsatra.config,
            content = NavHostContent2(10, navController)
        )

// NavHostContent2's when, with these imports:
import app.ralsatra.ui.RalsatraScreen
import snakes.ui.SnakesScreen

            8 -> {
                val navigator = payload as NavHostController
                SnakesScreen(
                    onBack = NavAction(navigator, 25),
                    appNavViewModel = GameController(navigator, 1),
                )
            }

            10 -> {
                val navigator = payload as NavHostController
                RalsatraScreen(
                    onBack = NavAction(navigator, 27),
                    onNavigateToFriends = FreezeShieldUpdate(navigator, 8),
                )
            }


// GameTypeLauncher.invoke's carrom and snakes branches, after the mind branch:
        } else if (gameType == GameType.RALSATRA.id) {
            navigator.navigate(RalsatraRoute.createOnlineLink(roomId, false)) { launchSingleTop = true }
        } else if (gameType == GameType.SNAKES.id) {
            navigator.navigate(SnakesRoute.createOnlineLink(roomId, seats, false)) { launchSingleTop = true }

// RoomJoinHandler.invoke's carrom and snakes branches, after the mind branch:
            gameType == GameType.RALSATRA.id -> {
                // Every route built here passes isFriendMatch = true, giving voice=true and
                // online=friends.
                navigator.navigate(
                    RalsatraRoute.createOnlineRoute(
                        isFriendMatch = true,
                        roomId = roomCode,
                    ),
                    NavOptionsAction.ralsatraRouteOptions,
                )
            }
            gameType == GameType.SNAKES.id -> {
                navigator.navigate(
                    SnakesRoute.createOnlineLink(
                        roomId = roomCode,
                        maxPlayers = maxPlayers,
                        isFriendMatch = true,
                    ),
                    NavOptionsAction.snakesRouteOptions,
                )
            }
