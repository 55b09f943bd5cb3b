package chess

/** Thrown by Searcher.checkLimits to unwind a search that ran out of time or was stopped. */
class SearchAbort : Throwable()
