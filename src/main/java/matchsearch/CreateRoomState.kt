package matchsearch

import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameType

/** UI state for creating or joining a room. */
data class CreateRoomState(
    val tab: String,
    val gameType: String,
    val isGuest: Boolean,
    val selectedMode: GameMode,
    val durationOptions: List<Int>,
    val selectedDuration: Int,
    val isCreating: Boolean,
    val roomCode: String?,
    val roomId: String?,
    val playersJoined: Int,
    val capacity: Int,
    val joinCodeInput: String,
    val isJoining: Boolean,
    val friends: List<InviteFriend>,
    val players: List<LobbyPlayer>,
    val pollTick: Int,
    val myUserId: String?,
    val safetyInFlight: Boolean,
    val error: String?,
    /** A game invite is being sent from the invite dialog. */
    val isInviting: Boolean = false,
    val invitedFriendIds: Set<String> = emptySet(),
) {
    /** The player counts the game offers online (Ludo: 2 or 4). */
    val playerCounts: List<Int> get() = GameType.fromId(gameType).onlineSeats

    val selectedPlayerCount: Int get() = selectedMode.playerCount
}
