package mind.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Updates the elapsed-time clock every 100 ms until the duel finishes or fails. */
internal suspend fun CoroutineScope.NowClockEffect(gameState: State<MindUiState>, elapsedTime: MutableLongState) { while (isActive && gameState.value.phase != DuelPhase.FINISHED && gameState.value.phase != DuelPhase.ERROR) { elapsedTime.longValue = System.currentTimeMillis(); delay(100) } }
