package stateflow

import app.game3.UiState
import kotlinx.coroutines.flow.StateFlow

/** The snakes session's state as the game screen reads it (gaps P2 §2D). */
typealias GameState2 = StateFlow<UiState>
