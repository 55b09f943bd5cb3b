/*
 * Prepares a chess game for the mode stored on the view model and publishes it through mValue. It
 * first reads the sign-in state and name from preferences, then builds seats: the user against a
 * computer seat, two local seats for pass-and-play, or a room client for online play. For either
 * local mode it then launches the clock ticker in the view model's scope.
 */
package app.chess

import androidx.lifecycle.viewModelScope
import app.bot.SeatInfoBuilder
import chess.Difficulty2
import chess.Player2
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Each call replaces mValue's content, and each call for a local mode launches another ticker.
 */
suspend fun startGame(viewModel: ChessViewModel) {
    val isGuest = !viewModel.preferences.isLoggedInFlow.first()
    // ifBlank turns a blank name into null, so the elvis supplies "You" for both a missing and a
    // blank name.
    val userName = (if (isGuest) viewModel.preferences.getGuestName() else viewModel.preferences.userNameFlow.first())?.ifBlank { null } ?: "You"
    val userId = if (isGuest) viewModel.preferences.getGuestId() else viewModel.preferences.getUserId()
    // The stored id, or "local-1" if there is none, becomes the user's seat id and the online
    // player id.
    viewModel.lastFen = userId ?: "local-1"
    // Display name: read only for a signed-in user, null for a guest.
    val displayName = if (isGuest) null else viewModel.preferences.userAvatarFlow.first()

    val mode = viewModel.gameMode
    val actions = when (mode) {
        GameMode2.VS_COMPUTER ->{
            // The hub's side codes: 1 (computer first) plays black, 0 picks a side at random, anything else plays white.
            val playerSide = when (viewModel.side) { 1 -> Player2.BLACK; 0 -> if (Math.random() < 0.5) Player2.WHITE else Player2.BLACK; else -> Player2.WHITE }
            val compSide = playerSide.opposite()

            val myPlayer = Pair(userName, false)
            val componentPlayer = Pair("Computer", true)
            // The seats read seatInfos by position, matching the order of this list: 0 is the user
            // and 1 is the computer.
            val seatInfos = SeatInfoBuilder.buildSeatsWithDefaultRoster(displayName, listOf(myPlayer, componentPlayer))

            val seats = listOf(
                ChessSeat(
                    id = viewModel.lastFen,
                    name = seatInfos[0].name,
                    side = playerSide,
                    isLocal = true,
                    avatar = seatInfos[0].avatar,
                ),
                ChessSeat(
                    id = "computer",
                    name = seatInfos[1].name,
                    side = compSide,
                    isComputer = true,
                    avatar = seatInfos[1].avatar,
                ),
            )
            ChessGameViewModel(viewModel.viewModelScope, mode, seats, viewModel.difficulty)
        }
        GameMode2.PASS_AND_PLAY -> {
            val device1 = viewModel.p1Name ?: "Player 1"
            val myPlayer1 = Pair(device1, false)

            val device2 = viewModel.p2Name ?: "Player 2"
            val myPlayer2= Pair(device2, false)

            val seatInfos = SeatInfoBuilder.buildSeatsWithDefaultRoster(displayName, listOf(myPlayer1, myPlayer2))

            val seats = listOf(
                ChessSeat(id = "p1", name = seatInfos[0].name, avatar = seatInfos[0].avatar, side = Player2.WHITE, isLocal = true),
                ChessSeat(id = "p2", name = seatInfos[1].name, avatar = seatInfos[1].avatar, side = Player2.BLACK, isLocal = true),
            )
            // Both seats are human, so the MEDIUM difficulty is only a fixed argument here.
            ChessGameViewModel(viewModel.viewModelScope, mode, seats, Difficulty2.MEDIUM)
        }
        GameMode2.ONLINE -> {
            // A missing token and a missing room both fall back to an empty string.
            viewModel.lastMove = viewModel.tokenProvider.accessToken ?: ""
            val httpClient = ChessViewModel.httpClient
            ChessRoomClient(viewModel.viewModelScope, httpClient, viewModel.lastMove, viewModel.room ?: "", viewModel.lastFen)
        }
    }

    viewModel.mValue.value = actions
    val currentGame = viewModel.mValue.value
    // Online games get no local ticker.
    if (currentGame != null && mode != GameMode2.ONLINE) {
        viewModel.viewModelScope.launch { clockTicker(currentGame, viewModel) }
    }
}
