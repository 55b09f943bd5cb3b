/*
 * Builds the game session for the view model's mode, installs it and starts watching its notices.
 * Player identity comes from prefs: guests use their guest name and id, and logged-in users use
 * their profile name, id and avatar. Computer and pass-and-play games get a GameSession seated
 * from the default roster. Online games get a GameRoomClient built from the room id and access
 * token.
 */
package app.tictactoe

import androidx.lifecycle.viewModelScope
import app.bot.SeatInfoBuilder.buildSeatsWithDefaultRoster
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun startTttGame(viewModel: TttViewModel) {
    val isGuest = !viewModel.prefs.isLoggedInFlow.first()
    val myName = if (!isGuest) viewModel.prefs.userNameFlow.first() else viewModel.prefs.getGuestName()
    val myId = if (isGuest) viewModel.prefs.getGuestId() else viewModel.prefs.getUserId()
    // pendingMove holds the local player's id here, falling back to "local-1" when no id is
    // stored. It then becomes the local move id for computer games.
    viewModel.pendingMove = myId ?: "local-1"
    val myAvatar = if (!isGuest) viewModel.prefs.userAvatarFlow.first() else null
    val newSession = when (viewModel.mode) {
        FriendItem.VS_COMPUTER -> {
            // A missing or blank name becomes "You"; the true flag marks the second seat as the
            // computer.
            val humanName = myName?.takeIf { it.isNotBlank() } ?: "You"
            val seats = buildSeatsWithDefaultRoster(myAvatar, listOf(humanName to false, "Computer" to true))
            GameSession(
                scope = viewModel.viewModelScope,
                mode = viewModel.mode,
                playerNames = seats.map { it.name },
                localMoveId = viewModel.pendingMove,
                localAvatar = myAvatar,
                aiDifficulty = viewModel.difficulty,
                remoteAvatars = seats.map { it.avatar },
            )
        }
        FriendItem.PASS_AND_PLAY -> {
            val p1 = viewModel.player1 ?: "Player 1"
            val p2 = viewModel.player2 ?: "Player 2"
            val seats = buildSeatsWithDefaultRoster(
                myAvatar,
                listOf(p1 to false, p2 to false),
            )
            GameSession(
                scope = viewModel.viewModelScope,
                mode = viewModel.mode,
                playerNames = seats.map { it.name },
                remoteAvatars = seats.map { it.avatar },
            )
        }
        FriendItem.ONLINE -> {
            val tokenForSocket = viewModel.tokenProvider.accessToken
            // The token is stored in lastMove and read back for the client. A missing token or
            // room id becomes an empty string.
            viewModel.lastMove = tokenForSocket ?: ""
            val url = viewModel.roomId ?: ""
            GameRoomClient(
                coroutineScope = viewModel.viewModelScope,
                httpClient = TttViewModel.cachedDefault.value,
                token = viewModel.lastMove,
                roomId = url,
                myUserId = viewModel.pendingMove,
            )
        }
    }
    // Only installs the session if none has been set yet
    viewModel.stateFlow.compareAndSet(null, newSession)
    // The flow is read back instead of using newSession, so a session installed earlier wins and
    // is the one observed. Online sessions are never observed from here.
    val sessionNow = viewModel.stateFlow.value
    if (sessionNow != null && viewModel.mode != FriendItem.ONLINE) {
        viewModel.viewModelScope.launch {
            observeTttState(sessionNow, viewModel)
        }
    }
}
