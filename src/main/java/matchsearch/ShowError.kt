package matchsearch

/**
 * A match search event whose only content is the message text; also a one-shot create-room side
 * effect carrying an error message, which is not held in state.
 */
data class ShowError(
    val message: String,
) : MatchSearchEvent(), CreateRoomEffect
