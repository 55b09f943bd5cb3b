package matchsearch

/**
 * A one-shot side effect carrying an error message. It is not held in state.
 */
data class ShowError(val message: String) : MatchSearchSideEffect()
