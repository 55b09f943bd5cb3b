package app.home

/** Home's event that opens Ludo's four-player quick match (app/navigation's SideEffectHandler, kind 0). */
object NavigateToLudo : HomeEvent()
