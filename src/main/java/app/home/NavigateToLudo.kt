package app.home

/** Home's event that opens Ludo's four-player quick match (HomeEventCollector). */
object NavigateToLudo : HomeEvent()
