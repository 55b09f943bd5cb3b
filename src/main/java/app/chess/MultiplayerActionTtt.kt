// MultiplayerAction's tic-tac-toe mode, moved out of MultiplayerAction.kt until app/tictactoe is in the build
// (out-of-build.txt); that step takes it back.
package app.chess

import app.navigation.NavRouteHandler
import app.tictactoe.TicTacToeActions
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel

            else -> {
                val actions = target as TicTacToeActions
                if (friendsFlag) {
                    actions.close()
                    this.onFriendsResult.invoke((viewModel as TttViewModel).onlineMode == "friends")
                } else {
                    actions.onReady()
                }
            }
