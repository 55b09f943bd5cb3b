package matchsearch

import app.bot.SuccessResult
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

/**
 * The create-room screen's side effects: CreateRoomViewModel's container type ([LaunchGame],
 * [ShowError], [LinkJoinFailed] and the two below).
 */
interface CreateRoomEffect {
    /** A safety action went through: the open dialog closes. */
    data object Theme : CreateRoomEffect

    /** A toast of [messageRes], formatted with [formatArg] when there is one. */
    data class BreakEvent(val messageRes: Int, val formatArg: String?) : CreateRoomEffect
}

/** The safety action's in-flight flag ([reportUserAction]). */
object RoomStateReducer {
    val setJoined: SimpleContext<CreateRoomState>.() -> CreateRoomState = { state.copy(safetyInFlight = true) }
    val setPrivate: SimpleContext<CreateRoomState>.() -> CreateRoomState = { state.copy(safetyInFlight = false) }
}

/** After a report that asked for it: blocks the reported player too. */
class BoardComposables(
    private val model: CreateRoomViewModel,
    private val userId: String,
    private val userName: String,
) : suspend (SimpleSyntax<CreateRoomState, CreateRoomEffect>) -> Unit {
    override suspend fun invoke(syntax: SimpleSyntax<CreateRoomState, CreateRoomEffect>) {
        if (model.friendsRepository.blockUser(userId) is SuccessResult) {
            syntax.postSideEffect(CreateRoomEffect.BreakEvent(R.string.user_blocked_success, userName))
        }
    }
}
