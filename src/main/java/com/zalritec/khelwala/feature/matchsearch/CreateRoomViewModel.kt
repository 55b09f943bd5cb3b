package com.zalritec.khelwala.feature.matchsearch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.Player
import com.zalritec.khelwala.core.network.api.FriendsApi
import com.zalritec.khelwala.domain.repository.FriendsRepository
import com.zalritec.khelwala.domain.repository.GameRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import matchsearch.CreateRoomEffect
import matchsearch.CreateRoomState
import matchsearch.LobbyPlayer
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.viewmodel.container
import app.auth2.PreferencesStore
import app.bot.SuccessResult
import app.bot.onFailure
import app.bot.onSuccess
import com.zalritec.khelwala.R
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import matchsearch.InviteFriend
import matchsearch.RoomCreatedReducer
import matchsearch.inviteFriendsLoader
import matchsearch.joinRoomByCodeEffect
import matchsearch.reportUserAction
import matchsearch.roomPollLoop
import matchsearch.sendInviteEffect
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

// CreateRoomViewModel.kt — creates the room, builds the lobby and polls the room while it is open.

@HiltViewModel
class CreateRoomViewModel
@Inject
constructor(
    val gameRepository: GameRepository,
    val friendsApi: FriendsApi,
    val friendsRepository: FriendsRepository,
    private val preferencesDataStore: PreferencesStore,
) : ViewModel(), ContainerHost<CreateRoomState, CreateRoomEffect> {

    @Volatile internal var searching = false
    private var lastRoomCode: String? = null
    private var job: Job? = null

    override val container: Container<CreateRoomState, CreateRoomEffect> =
        container(
            CreateRoomState(
                "create", "ludo", false, GameMode.TWO_PLAYER, listOf(3, 5, 7, 10), 5, false, null, null, 0, 2, "",
                false, emptyList(), emptyList(), 0, null, false, null,
            )
        )

    /** Creates the room with the chosen mode and game (the selected count for Ludo), then polls it. */
    private suspend fun SimpleSyntax<CreateRoomState, CreateRoomEffect>.createRoom() {
        reduce { state.copy(isCreating = true, error = null) }
        gameRepository
            .createRoom(state.selectedMode, gameType = state.gameType)
            .onSuccess { msg ->
                val code = msg.roomCode ?: msg.id
                lastRoomCode = code
                reduce(RoomCreatedReducer(msg, msg.players, this@CreateRoomViewModel, msg.mode.playerCount))
                // Polling starts only after the room is created; on failure there is no
                // polling and only the error shows.
                startRoomPolling(code)
            }
            .onFailure { ex ->
                reduce {
                    state.copy(
                        isCreating = false,
                        error = "Failed to create room. (${ex.message})",
                    )
                }
            }
    }

    // Maps players to lobby seats; seat colours depend on the room size, the first player is the host.
    fun buildPlayers(players: List<Player>, maxPlayers: Int): List<LobbyPlayer> {
        // Rooms of two or fewer get two colours, larger rooms get four. Any index past the list
        // falls back to "red", so a fifth player in a four-seat room is red.
        val colors =
            if (maxPlayers <= 2) listOf("red", "blue") else listOf("red", "green", "blue", "yellow")
        return players.mapIndexed { index, player ->
            var name = player.name
            if (name.isBlank()) {
                name = "Player ${index + 1}"
            }
            // The first player in the returned order is marked as host.
            LobbyPlayer(player.id, name, player.avatar, colors.getOrElse(index) { "red" }, index == 0)
        }
    }

    private fun startRoomPolling(roomCode: String) {
        // Cancel the earlier loop so only one room is polled at a time.
        job?.cancel()
        searching = false
        job = viewModelScope.launch {
            // The room's details once a second: the seats, and the start once it is full.
            launch { roomPollLoop(this@CreateRoomViewModel, roomCode) }
            while (isActive) {
                // A failed fetch leaves the last lobby in place, and the next try comes 2 s later.
                gameRepository.getRoomPlayers(roomCode).onSuccess { players ->
                    intent { reduce { state.copy(players = buildPlayers(players, state.capacity)) } }
                }
                delay(2000)
            }
        }
    }

    override fun onCleared() {
        job?.cancel()
    }

    fun selectMode(mode: GameMode) {
        intent {
            // Update state with the new mode
            reduce { state.copy(selectedMode = mode) }
        }
    }

    /**
     * The route's arguments: the game, and the mode for [players] when given; who I am, whether I'm a
     * guest, and (for an account) my friends to invite. [joinCode] and [inviteFriendId] are taken up by
     * [startJoin] and [startOrJoinRoom].
     */
    fun start(game: String, joinCode: String?, inviteFriendId: String, players: Int) {
        intent {
            reduce { state.copy(gameType = game) }
            if (players > 0) selectPlayerCount(players)
            val guest = preferencesDataStore.isAnonymous.first()
            val me = preferencesDataStore.getUserId()
            reduce { state.copy(myUserId = me, isGuest = guest) }
            if (!guest) inviteFriendsLoader(this@CreateRoomViewModel)
        }
    }

    /** Opened with a room code ([fromLink]: from a join link, whose failure shows its own message). */
    fun startJoin(code: String, fromLink: Boolean) {
        intent { joinRoomByCodeEffect(this@CreateRoomViewModel, code, fromLink) }
    }

    /** Opened with a friend to invite: creates the room for [players] and invites the friend. */
    fun startOrJoinRoom(friendId: String, players: Int) {
        if (players > 0) selectPlayerCount(players)
        intent {
            createRoom()
            sendInviteEffect(friendId, this@CreateRoomViewModel)
            reduce { state.copy(friends = state.friends.map { it.copy(invited = it.id in state.invitedFriendIds) }) }
        }
    }

    fun selectTab(tab: String) {
        intent { reduce { state.copy(tab = tab, error = null) } }
    }

    /** Ludo's player count picks the room's mode. */
    fun selectPlayerCount(count: Int) = selectMode(if (count >= 4) GameMode.FOUR_PLAYER else GameMode.TWO_PLAYER)

    /** The join tab: joins the room with [code]. */
    fun joinRoom(code: String) {
        intent { joinRoomByCodeEffect(this@CreateRoomViewModel, code, false) }
    }

    /** The create button (no [roomId]) creates the room; after a join, polls the joined room. */
    fun startSearch(roomId: String? = null) {
        if (roomId != null) return startRoomPolling(roomId)
        intent { createRoom() }
    }

    /** A friend suggestion's invite: sends the game invite to this room. */
    fun invite(friend: InviteFriend) {
        intent {
            sendInviteEffect(friend.id, this@CreateRoomViewModel)
            reduce { state.copy(friends = state.friends.map { it.copy(invited = it.id in state.invitedFriendIds) }) }
        }
    }

    /** The invite dialog's confirm: sends the invite, then closes the dialog. */
    fun sendInvite(friend: InviteFriend) {
        intent {
            reduce { state.copy(isInviting = true) }
            sendInviteEffect(friend.id, this@CreateRoomViewModel)
            reduce { state.copy(isInviting = false, friends = state.friends.map { it.copy(invited = it.id in state.invitedFriendIds) }) }
            postSideEffect(CreateRoomEffect.Theme)
        }
    }

    /** The add-friend confirm: a friend request to a player of the lobby. */
    fun accept(player: InviteFriend) {
        intent {
            if (friendsRepository.sendFriendRequest(player.id) is SuccessResult) {
                postSideEffect(CreateRoomEffect.BreakEvent(R.string.lobby_friend_request_sent, player.name))
            }
        }
    }

    /** The report sheet of the lobby's player menu. */
    fun reportUser(userId: String, reason: String, comment: String, userName: String) {
        intent { reportUserAction(this@CreateRoomViewModel, userId, reason, comment, false, userName) }
    }

    /** Back or leave: stops polling, leaves the room, then goes back. */
    fun onBack(navAction: () -> Unit) {
        job?.cancel()
        val roomId = container.stateFlow.value.roomId
        if (roomId != null) viewModelScope.launch(NonCancellable) { gameRepository.leaveRoom(roomId) }
        navAction()
    }
}
