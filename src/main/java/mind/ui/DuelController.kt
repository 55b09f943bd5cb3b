package mind.ui

import com.zalritec.khelwala.core.model.GameType
import game.GameRound
import game.n
import game.targets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Guards all gameplay actions including undo/redo.
 */
abstract class DuelController(
    val scope: CoroutineScope,
    game: GameType,
    mode: OpponentMode,
) {
    /**
     * startAt and endAt start at 0, so canAct stays false until a time window is set. Nine -1
     * slots mean an empty board.
     */
    val _state = MutableStateFlow(
        MindUiState(
            game = game, mode = mode,
            phase = DuelPhase.WAITING,
            seats = emptyList(), activeSeat = 0,
            startAt = 0, endAt = 0, durationMs = 60_000L,
            questions = emptyList(), qIndex = 0, input = "",
            puzzle = null, slots = List(9) { -1 },
            selectedCell = -1, canUndo = false, canRedo = false,
            round = null, yaadStep = CellStatus.WAIT,
            taps = emptyList(), wrongTap = -1,
            correctSeq = 0, wrongSeq = 0,
            winner = null, ratingBefore = null, ratingAfter = null, myXp = null, reason = null, errorMessage = null,
        )
    )
    val state: MutableStateFlow<MindUiState> get() = _state
    val readOnlyState: StateFlow<MindUiState> = _state.asStateFlow()

    // Undo/redo history — both cleared on Undo All (setSlots)
    // Redo is cleared by applyGuess on any new user move
    val undoStack = ArrayDeque<List<Int>>()
    /**
     * Each entry is a full slot snapshot, not a diff.
     */
    val redoStack = ArrayDeque<List<Int>>()

    // ── Game logic ────────────────────────────────────────────────────
    abstract fun onFinished()
    abstract fun onReady()

    // ── Input ─────────────────────────────────────────────────────────
    fun onSlotTapped(cell: Int) {
        val s = _state.value
        // All taps are ignored unless the phase is PLAYING, the clock is in [startAt, endAt), and
        // the active seat is not done.
        if (!s.canAct) return

        when (s.game) {
            GameType.JODO -> {
                val puz = s.puzzle ?: return
                // Only the puzzle's free cells respond to taps.
                if (cell !in puz.freeCellIndices()) return

                // A slot holds a tray index when it is 0 or above, and -1 when it is empty.
                if (s.slots[cell] >= 0) {
                    // Filled cell — tap to remove piece; applyGuess pushes the current state as undo point
                    val next = s.slots.toMutableList().also { it[cell] = -1 }
                    applyGuess(cell, next)
                    return
                }

                // Empty cell — just select it (or deselect it), no undo point
                _state.update { it.copy(selectedCell = if (it.selectedCell == cell) -1 else cell) }
            }

            GameType.YAAD -> {
                val rnd    = s.round ?: return
                when (s.yaadStep) {
                    CellStatus.INPUT -> {
                        // Repeated taps and cells outside the n×n grid are dropped. For example, n
                        // = 4 accepts only 0..15.
                        if (cell in s.taps || cell !in 0 until rnd.n * rnd.n) return
                        val newTaps = s.taps + cell

                        // Instant wrong detection
                        if (cell !in rnd.targets) {
                            _state.update {
                                it.copy(
                                    yaadStep = CellStatus.FAILED,
                                    taps     = newTaps,
                                    wrongTap = cell,
                                    wrongSeq = it.wrongSeq + 1,
                                )
                            }
                            onRowChecked(rnd, newTaps, false)
                            return
                        }

                        // All correct?
                        if (newTaps.size == rnd.targets.size) {
                            _state.update { it.copy(yaadStep = CellStatus.PASSED, taps = newTaps, correctSeq = it.correctSeq + 1) }
                            onRowChecked(rnd, newTaps, true)
                            return
                        }

                        // Keep going
                        _state.update { it.copy(taps = newTaps) }
                    }
                    else -> Unit  // Ignore taps outside the input step
                }
            }

            else -> Unit
        }
    }

    // ── Shared state mutations ────────────────────────────────────────
    /** Select a slot (JODO). */
    abstract fun onSlotSelected(index: Int)

    /** Place a piece (JODO). */
    abstract fun onSlotPlaced(index: Int, value: Int)

    /** Undo All: clears the history and resets slots to the given state. */
    fun setSlots(slots: List<Int>) {
        undoStack.clear()
        redoStack.clear()
        _state.update { it.copy(slots = slots, selectedCell = -1, canUndo = false, canRedo = false) }
    }

    // ── Guesses ───────────────────────────────────────────────────────
    /**
     * Applies a new slot layout. An unchanged layout only selects the cell;
     * otherwise the current slots become an undo point, the redo history is
     * cleared and the new layout is evaluated.
     */
    fun applyGuess(cell: Int, slots: MutableList<Int>) {
        val s = _state.value
        // List equality compares contents, so re-applying the same layout pushes no undo point.
        if (slots == s.slots) {
            // Unchanged layout: just select
            _state.update { it.copy(selectedCell = cell) }
            return
        }
        // Old state becomes an undo point (at most 100 are kept)
        undoStack.addLast(s.slots)
        redoStack.clear()
        // Once more than 100 are kept, the oldest point is dropped.
        if (undoStack.size > 100) undoStack.removeFirst()
        // Evaluate the new layout
        evaluateGuess(cell, slots)
    }

    /**
     * Evaluates a slot layout against the puzzle and updates the counters.
     * Undo points are pushed in applyGuess only.
     */
    fun evaluateGuess(cell: Int, slots: List<Int>) {
        val puz = _state.value.puzzle ?: return
        // Empty slots map to 0, and filled ones map to their tray value.
        val row = slots.map { if (it >= 0) puz.tray[it] else 0 }
        val ok  = puz.fillAndCheck(ArrayList(row))

        val filled = slots.count { it >= 0 }
        val full = filled == puz.freeCellIndices().size

        _state.update {
            it.copy(
                slots       = slots,
                selectedCell = cell,
                canUndo     = undoStack.isNotEmpty(),
                canRedo     = redoStack.isNotEmpty(),
                correctSeq  = if (ok) it.correctSeq + 1 else it.correctSeq,
                wrongSeq    = if (full && !ok) it.wrongSeq + 1 else it.wrongSeq,
            )
        }
        onGuessEvaluated(row, ok)
    }

    abstract fun onGuessEvaluated(row: List<Int>, ok: Boolean)

    abstract fun onTimeout()
    open fun reset() = onReset()
    abstract fun onReset()

    internal var gameJob: Job? = null

    abstract fun onRowChecked(round: GameRound, row: List<Int>, correct: Boolean)

    // ── Yaad lifecycle ────────────────────────────────────────────────
    fun startGame(round: GameRound) {
        // Cancelling the previous timer stops an old round from switching the step later.
        gameJob?.cancel()
        _state.update { it.copy(round = round, yaadStep = CellStatus.SHOW, taps = emptyList(), wrongTap = -1) }
        gameJob = scope.launch {
            // Polls every 50 ms until startAt, then shows the pattern for showMs.
            while (System.currentTimeMillis() < _state.value.startAt) delay(50)
            delay(round.showMs.toLong())
            _state.update { cur ->
                if (cur.round == round && cur.yaadStep == CellStatus.SHOW)
                    cur.copy(yaadStep = CellStatus.INPUT)
                else cur
            }
        }
    }

    /** Undo and redo: restores a snapshot of the slots and evaluates it, keeping both histories. */
    fun restoreSlots(cell: Int, slots: List<Int>) = evaluateGuess(cell, slots)

    /** Clear from the board: Undo All, then the cleared board is evaluated (and sent, online). */
    fun setSlots(cell: Int, slots: List<Int>) {
        setSlots(slots)
        evaluateGuess(cell, slots)
    }

    /** The hisaab question [index] was skipped. */
    open fun onNextQuestion(index: Int) = onSlotSelected(index)

    /** Pass and play: the next player takes the device after the hand-over. */
    open fun startNext() = Unit

    companion object {
        /** The seat on turn may act: playing, inside the time window, not done. */
        fun canAct(st: MindUiState): Boolean = st.canAct

        /** A hisaab question may be skipped: the same window as [canAct]. */
        fun isRunning(st: MindUiState): Boolean = st.canAct

        /** The jodo board may be changed (undo, redo, clear). */
        fun canEdit(controller: DuelController): Boolean = controller.isInputEnabled()

        val MindUiState.canAct: Boolean
            get() = phase == DuelPhase.PLAYING
                && System.currentTimeMillis() in startAt until endAt
                && seats.getOrNull(activeSeat)?.done != true

        fun DuelController.isInputEnabled(): Boolean = state.value.canAct

        /**
         * Clears all nine slots and the whole undo/redo history.
         */
        fun DuelController.clearSlots() = setSlots(List(9) { -1 })
    }
}
