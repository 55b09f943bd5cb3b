/*
 * Sends a user report through the friends repository and tells the screen the outcome. State is
 * reduced with setJoined before the call and with setPrivate after it. A success or an
 * AlreadyReportedException error both count as sent and post a Theme effect plus a message, and
 * any other result posts the failure message.
 */
package matchsearch

import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.AlreadyReportedException
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import matchsearch.CreateRoomEffect as SideEffect
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<CreateRoomState, SideEffect>.reportUserAction(
    model: CreateRoomViewModel,
    userId: String,
    reason: String,
    comment: String,
    notify: Boolean,
    userName: String,
) {
    reduce(RoomStateReducer.setJoined)
    val roomId = state.roomId
    val result = model.friendsRepository.reportUser(userId, reason, comment, roomId)
    // This runs whatever the result, before any branching.
    reduce(RoomStateReducer.setPrivate)

    // A repeated report counts as delivered, just with a different message.
    val alreadyReported = result is ErrorResult && result.exception is AlreadyReportedException
    if (result is SuccessResult || alreadyReported) {
        postSideEffect(SideEffect.Theme)
        val msgRes = if (alreadyReported) R.string.report_already_sent else R.string.report_sent_success
        postSideEffect(SideEffect.BreakEvent(msgRes, null))
        // Only with notify set does it start a further intent built by BoardComposables for the
        // reported user.
        if (notify) model.intent(transformer = BoardComposables(model, userId, userName))
    } else {
        postSideEffect(SideEffect.BreakEvent(R.string.report_failed, null))
    }
}
