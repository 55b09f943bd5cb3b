package matchsearch

/**
 * A match search event whose only content is the message text.
 */
data class ShowError(
    val message: String,
) : MatchSearchEvent()
