/*
 * Runs Classical Tic-Tac-Toe rounds on the device, with a TicTacToeGame board as the record of
 * moves and a StateFlow of TttState as what observers see. Every move goes through playMove. It
 * checks the move against the board, applies it, scores the result with BoardRules and folds that
 * into the state. It then calls scheduleComputerMove, which launches a delayed AI move on the
 * given scope when the computer seat is to play. startRound resets the board and seats while
 * keeping the round, win and draw counters. restartRound swaps which mark each seat holds, and
 * close cancels any pending computer move.
 */
package app.tictactoe

import app.ai.AiPlayer
import app.tictactoe2.BoardRules
import app.tictactoe2.Draw
import app.tictactoe2.InProgress
import app.tictactoe2.Mark
import app.tictactoe2.TicTacToeGame
import app.tictactoe2.WinResult
import com.zalritec.khelwala.core.model.Difficulty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Pure local state machine for Classical Tic-Tac-Toe. */
class GameSession(
    private val scope: CoroutineScope,
    mode: GameMode,
    private val playerNames: List<String>,
    private val localMoveId: String = "local-1",
    private val localAvatar: String? = null,
    aiDifficulty: Difficulty = Difficulty.MEDIUM,
    private val remoteAvatars: List<String?>,
) : GameController {
    private val vsComputer = mode == GameMode.VS_COMPUTER
    private val ai = AiPlayer(aiDifficulty)
    /**
     * Pause before the computer plays, so its move does not land at the same moment as the
     * human's.
     */
    private val moveDelayMs = 550L
    /**
     * Holds the pending computer move so startRound and close can cancel it before it touches a
     * board.
     */
    private var moveJob: Job? = null
    private var board = TicTacToeGame()

    private val stateFlow = MutableStateFlow(TttState(mode = mode))
    override val state: StateFlow<TttState> = stateFlow.asStateFlow()

    /**
     * The first round gives seat 0 the X mark.
     */
    init {
        startRound(startMark = Mark.X)
    }

    override fun onCellSelected(cell: Int) {
        // This is checked against the published state. playMove checks the board again.
        if (!stateFlow.value.isCellPlayable(cell)) return
        playMove(cell)
    }

    override fun restartRound() {
        // Alternates starting marks: if seat 0 held X this round, it holds O next round and seat 1
        // holds X.
        val nextStart = if (stateFlow.value.seats.firstOrNull()?.mark == Mark.X) Mark.O else Mark.X
        // startRound's copy does not touch round, wins or draws, so this increment and the running
        // tallies carry over.
        stateFlow.update { it.copy(round = it.round + 1) }
        startRound(startMark = nextStart)
    }

    override fun leaveRoom() = close()

    fun playMove(cell: Int) {
        val prior = board
        // A move is ignored without error once the round is over, or if the cell is outside 0..8
        // or already taken.
        if (BoardRules.evaluate(prior.board) !is InProgress || cell !in 0 until 9 || prior.board[cell] != null) return
        board = prior.play(cell)
        val outcome = BoardRules.evaluate(board.board)
        stateFlow.update { state ->
            when (outcome) {
                is InProgress -> state.copy(board = board.board, turn = board.turn, lastCell = cell)
                is Draw -> state.copy(phase = GameStatus.FINISHED, board = board.board, lastCell = cell, isDraw = true, draws = state.draws + 1)
                is WinResult -> {
                    // Wins are credited by seat, not by mark, because marks swap between rounds.
                    // For example, if seat 1 holds X and X wins, wins1 rises by one.
                    val winsA = state.wins0 + if (state.seats.getOrNull(0)?.mark == outcome.mark) 1 else 0
                    val winsB = state.wins1 + if (state.seats.getOrNull(1)?.mark == outcome.mark) 1 else 0
                    state.copy(phase = GameStatus.FINISHED, board = board.board, winLine = outcome.line, lastCell = cell, winner = outcome.mark, wins0 = winsA, wins1 = winsB)
                }
            }
        }
        // This runs after every move. It returns at once if the round has finished or a human is
        // to play next.
        scheduleComputerMove()
    }

    private fun scheduleComputerMove() {
        val s = stateFlow.value
        if (s.phase != GameStatus.PLAYING || s.currentSeat()?.isComputer != true) return
        moveJob = scope.launch {
            delay(moveDelayMs)
            // Reads the board again after the delay, because it may have changed while waiting.
            val b = board
            if (BoardRules.evaluate(b.board) !is InProgress) return@launch
            playMove(pickAiMove(b, ai))
        }
    }

    /**
     * Picks a cell by difficulty. MEDIUM first takes its own winning cell, then blocks the
     * opponent's, and otherwise flips a coin between candidateMoves and any empty cell.
     */
    private fun pickAiMove(b: TicTacToeGame, ai: AiPlayer): Int {
        val board = b.board
        val empty = BoardRules.availableCells(board)
        // Throws IllegalArgumentException on a full or finished board. The caller checks for
        // InProgress first.
        require(empty.isNotEmpty() && BoardRules.evaluate(board) is InProgress) { "no move available" }
        return when (ai.difficulty) {
            // A one-in-five chance of picking from candidateMoves; otherwise any empty cell,
            // uniformly.
            Difficulty.EASY -> if (ai.random.nextInt(5) == 0)
                AiPlayer.candidateMoves(b).random(ai.random)
            else
                empty.random(ai.random)
            Difficulty.MEDIUM -> {
                // The AI plays whichever mark the board says is to move.
                val me = b.turn
                val opp = if (me == Mark.X) Mark.O else Mark.X
                AiPlayer.winningMove(b, me) ?: AiPlayer.winningMove(b, opp)
                ?: if (ai.random.nextBoolean()) AiPlayer.candidateMoves(b).random(ai.random)
                else empty.random(ai.random)
            }
            Difficulty.HARD -> AiPlayer.candidateMoves(b).random(ai.random)
        }
    }

    /**
     * Only stops the pending computer move; the published state is left as it is.
     */
    override fun close() { moveJob?.cancel() }

    private fun startRound(startMark: Mark) {
        // Cancels first so a delayed move from the previous round cannot be played on the fresh
        // board.
        moveJob?.cancel()
        board = TicTacToeGame()
        stateFlow.update { state ->
            state.copy(
                phase = GameStatus.PLAYING,
                board = board.board,
                turn = board.turn,
                lastCell = -1,
                winLine = emptyList(),
                winner = null,
                isDraw = false,
                seats = listOf(
                    TttSeat(id = localMoveId, name = playerNames.getOrNull(0) ?: "Player 1", avatar = remoteAvatars.getOrNull(0) ?: localAvatar, mark = startMark, isLocal = true),
                    TttSeat(id = if (vsComputer) "computer" else "local-2", name = playerNames.getOrNull(1) ?: "Player 2", avatar = remoteAvatars.getOrNull(1), mark = if (startMark == Mark.X) Mark.O else Mark.X, isComputer = vsComputer, isLocal = !vsComputer),
                ),
            )
        }
        // If the computer's mark is to move first, it plays after the delay.
        scheduleComputerMove()
    }
}
