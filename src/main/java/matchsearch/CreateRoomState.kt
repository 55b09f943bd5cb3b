package matchsearch

import com.zalritec.khelwala.core.model.GameMode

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
    val friends: List<Any>,
    val roster: List<Any>,
    val pollTick: Int,
    val myUserId: String?,
    val safetyInFlight: Boolean,
    val error: String?,
)
