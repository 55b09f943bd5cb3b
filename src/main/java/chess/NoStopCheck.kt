package chess

/** Default stop check: never asks the search to stop. */
internal val NoStopCheck = { false }
