package app.chess

import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import offline.OfflineResultRecorder

/**
 * The clock of a local game ([clockTicker]): a game's time runs from [lastTime] (the start, or the last new
 * game); once it finishes, it goes into the offline results ("chess", "ai" or "local"), the way the other local
 * games record theirs, and [lastMove] keeps the finished state so that it is recorded once.
 */
internal class ClockCollector(
    private val lastMove: Ref.ObjectRef<Move2?>,
    private val lastTime: Ref.LongRef,
    private val viewModel: ChessViewModel,
) : FlowCollector<ChessUiState> {
    override suspend fun emit(value: ChessUiState) {
        if (value.phase != GamePhase2.FINISHED) {
            // Play again starts a new game from an empty move list; its time starts now.
            if (lastMove.element != null && value.san.isEmpty()) {
                lastMove.element = null
                lastTime.element = System.currentTimeMillis()
            }
            return
        }
        if (lastMove.element != null) return
        lastMove.element = value
        val winner = value.winner
        // At one device the first player (white) is the one the result is kept for, as in the other local games.
        val won = winner != null &&
            (if (value.mode == GameMode2.PASS_AND_PLAY) winner == value.seats.firstOrNull()?.side else winner in value.activeSides)
        val mode = if (value.mode == GameMode2.VS_COMPUTER) "ai" else "local"
        OfflineResultRecorder.enqueue(viewModel.appContext, "chess", mode, won, 2, lastTime.element)
    }
}
