package app.home

/** One-shot error message. */
data class ShowError(val message: String) : HomeEvent()
