package matchsearch

import org.orbitmvi.orbit.syntax.simple.SimpleContext

/** The quick-match search's side effects: MatchSearchViewModel's container type. */
abstract class MatchSearchEvent

/** The side effects the search screen acts on, besides [NavigateToGame]. */
sealed class MatchSearchEffect : MatchSearchEvent() {
    /** Play the computer instead: the game and its mode as JSON (`{"mode":"2P"}`). */
    data class StartCpuGame(val gameId: String, val configJson: String) : MatchSearchEffect()

    data object Exit : MatchSearchEffect()

    data object ShowCpuOfferToast : MatchSearchEffect()
}

/** The search was left: the queue, the polling and the socket are dropped ([cancelSearch]). */
data object LeaveRoomSideEffect : MatchSearchEvent()

/** What the search screen asks of MatchSearchViewModel (`onIntent`). */
sealed interface MatchSearchIntent {
    /** Back or cancel while still searching: leave the queue. */
    data object CancelTapped : MatchSearchIntent

    /** The offer taken: leave the queue and play the computer. */
    data object PlayCpuTapped : MatchSearchIntent
}

/** How long the search has run: searching, widening from 15 s, offering the computer from 35 s. */
enum class SearchPhase { SEARCHING, WIDENING, OFFER_CPU }

/** The search ended in state: no longer searching. */
object ClearSearchReducer : (SimpleContext<MatchSearchState>) -> MatchSearchState {
    override fun invoke(context: SimpleContext<MatchSearchState>): MatchSearchState = context.state.copy(isSearching = false)
}
