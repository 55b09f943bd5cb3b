/*
 * Orbit reducer that writes an ErrorResult's message into either history or room-creation state.
 * The branch value picks which state type the untyped context is cast to and which fields change.
 */
package feature.history.ui

import app.bot.ErrorResult
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import matchsearch.CreateRoomState

class HistoryErrorReducer(val error: ErrorResult, val branch: Int) :
    (SimpleContext<Any>) -> Any {
    override fun invoke(context: SimpleContext<Any>): Any =
        when (branch) {
            0 ->
                (context.state as HistoryState).copy(
                    isLoading = false,
                    error = error.message ?: "Failed to load history",
                )

            // Branch 1 copies the message as is, so a null message sets error to null. The other
            // branches put fixed fallback text in its place.
            1 ->
                (context.state as CreateRoomState).copy(
                    error = error.message
                )
            else ->
                (context.state as CreateRoomState).copy(
                    isCreating = false,
                    error = error.message ?: "Could not join room",
                )
        }
}
