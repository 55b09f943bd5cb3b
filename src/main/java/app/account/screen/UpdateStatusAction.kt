/*
 * Applies an UpdateStatusReducer to account state, passing message first to match its constructor
 * order.
 */
package app.account.screen

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.updateStatusAction(
    isLoading: Boolean,
    isOnline: Boolean,
    message: String
) {
    reduce(UpdateStatusReducer(message, isLoading, isOnline))
}
