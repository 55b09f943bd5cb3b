package stateflow

/** The carrom session's state as the screen reads it. */
typealias GameState2 = kotlinx.coroutines.flow.StateFlow<app.dradato.RalsatraUi>
