/*
 * Sends a friend request by email inside the current Orbit intent, so each reduce and side effect
 * here runs in order. A keyed reducer built from the email and a code (8 before the call, 9 after
 * success, 10 for an already-sent error) updates state around the repository call. A success posts
 * one of two messages, depending on whether the outcome was ALREADY_DONE. An error whose text
 * mentions "already" or "pending" is handled like a repeat success. Any other error resets
 * sendingRequestTo and posts an error message.
 */
package app.friends

import app.bot.ErrorResult
import app.bot.Loading
import logging.Logger
import app.bot.SuccessResult
import app.friends.FriendsStateReducer as KeyedReducer
import app.friends.ShowSuccess as ShowSuccessEffect
import app.friends.ShowError as ShowErrorEffect
import com.zalritec.khelwala.domain.repository.FriendActionOutcome
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

class SendFriendRequestIntent(
    private val viewModel: FriendsViewModel,
    private val email: String,
) {

    suspend operator fun SimpleSyntax<FriendsState, FriendsAction>.invoke() {
        with(viewModel) {
            reduce { KeyedReducer(email, 8)(this) as FriendsState }
            Logger.debug("=== FRIENDS: Sending request to $email ===")
            when (val result = friendsRepository.sendFriendRequest(email)) {
                is SuccessResult -> {
                    // The outcome enum is logged so the ALREADY_DONE case below can be told apart
                    // in logs.
                    Logger.debug("=== FRIENDS: Request sent (${result.data}) ===")
                    reduce { KeyedReducer(email, 9)(this) as FriendsState }
                    val message = if (result.data == FriendActionOutcome.ALREADY_DONE)
                        "Request already sent"
                    else
                        "Friend request sent!"
                    postSideEffect(ShowSuccessEffect(message))
                }
                is ErrorResult -> {
                    Logger.error("=== FRIENDS SEND REQUEST ERROR: ${result.message} ===")
                    // Falls back from the result message to the exception message to an empty
                    // string, so the keyword checks below never see null.
                    val raw = result.message ?: result.exception.message ?: ""
                    // The checks ignore case, so a message such as "Request is Pending" matches
                    // and takes the success path.
                    val isAlreadySent = raw.contains("already", ignoreCase = true) || raw.contains("pending", ignoreCase = true)
                    if (isAlreadySent) {
                        reduce { KeyedReducer(email, 10)(this) as FriendsState }
                        postSideEffect(ShowSuccessEffect("Request already sent"))
                    } else {
                        // resetAll is kind 12 (the else branch), which only sets sendingRequestTo
                        // to null.
                        reduce { StateReducer.resetAll(this) as FriendsState }
                        // A blank or empty message is replaced with a fixed fallback text, so the
                        // user never sees an empty error.
                        postSideEffect(ShowErrorEffect(raw.ifBlank { "Failed to send request" }))
                    }
                }
                is Loading -> {}
            }
        }
    }
}
