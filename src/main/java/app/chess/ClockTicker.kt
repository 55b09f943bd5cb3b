package app.chess

import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import kotlin.jvm.internal.Ref

/**
 * Live clock for the local modes: collects the game's state flow until cancelled.
 */
internal suspend fun clockTicker(actions: ChessActions,viewModel: ChessViewModel) {
    // Elapsed time is measured from the moment collection starts.
    val lastTimeValue = Ref.LongRef()
    lastTimeValue.element = System.currentTimeMillis()
    val lastMove = Ref.ObjectRef<Move2?>()
    // Suspends until cancelled.
    actions.stateFlow.collect(ClockCollector(lastMove, lastTimeValue, viewModel))
}
