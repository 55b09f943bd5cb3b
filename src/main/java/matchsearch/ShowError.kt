package matchsearch

/**
 * A match search event whose only content is the message text.
 * A one-shot side effect carrying an error message. It is not held in state.
 */
data class ShowError(
    val message: String,
) : MatchSearchEvent(), CreateRoomEffect
