package app.home

/** A claim succeeded, worth [xp] XP. */
data class ClaimSucceeded(val key: String, val xp: Int) : HomeEvent()
