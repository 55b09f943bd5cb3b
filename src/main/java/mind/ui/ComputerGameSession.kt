package mind.ui

import com.zalritec.khelwala.core.model.GameType
import game.BotRoster
import game.ConfettiOverlayUpdate
import game.MindBot
import game.TimingCalculator
import game.generatePuzzle
import game.generateQuestions
import game.generateRound
import game.nextInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * An offline mind duel: against [bot] (seat 1, played by the app while seat 0 plays) or two players at one device,
 * each in their own window with the same questions or puzzle, the device handed over between them.
 * The content comes from the game's generators at [botSkill] (an Operators level, 1 to 3); a seat's window is
 * [DURATION_MS] after a [COUNTDOWN_MS] countdown, and the duel ends when it runs out or the seat is done (every
 * question answered, the puzzle solved, no yaad lives left). The higher score wins; [onFinished] gets the end state.
 */
class ComputerGameSession(
    scope: CoroutineScope,
    gameType: GameType,
    mode: OpponentMode,
    seats: List<MindSeat>,
    val bot: MindBot?,
    val botSkill: Int,
    onFinished: (MindUi) -> Unit,
) : DuelController(scope, gameType, mode) {
    private val finishListener = onFinished

    /** The session's generator state: its questions, puzzle, rounds and the bot's chances. */
    val seed = ConfettiOverlayUpdate(System.nanoTime())

    /** Wrong moves per seat so far. */
    val mistakeCounts = IntArray(seats.size)

    /** Whom the app plays: the bot, or nobody in pass and play. */
    val opponentProfile: MindBot? get() = bot

    private var countdownJob: Job? = null
    private var botJob: Job? = null
    private var roundJob: Job? = null

    init {
        val lives = if (gameType == GameType.YAAD) LIVES else 0
        _state.update {
            it.copy(
                seats = seats.map { seat -> seat.copy(lives = lives) },
                questions = if (gameType == GameType.HISAAB) generateQuestions(seed, botSkill) else emptyList(),
                puzzle = if (gameType == GameType.JODO) generatePuzzle(botSkill, seed) else null,
            )
        }
        begin()
        if (bot != null) botJob = scope.launch { DelayedPlay(this@ComputerGameSession, BOT_START_MS).run() }
    }

    /** Counts down into a new window for the seat on turn (its first yaad round waits for the start). */
    private fun begin() {
        val start = System.currentTimeMillis() + COUNTDOWN_MS
        _state.update { it.copy(phase = DuelPhase.COUNTDOWN, startAt = start, endAt = start + DURATION_MS) }
        if (state.value.game == GameType.YAAD) startGame(generateRound(1, 1, seed))
        countdownJob = scope.launch { CountdownLoop(scope, this@ComputerGameSession, start).run() }
    }

    private fun updateSeat(index: Int, change: (MindSeat) -> MindSeat) {
        _state.update { s -> s.copy(seats = s.seats.mapIndexed { i, seat -> if (i == index) change(seat) else seat }) }
    }

    // ── The player's moves ────────────────────────────────────────────

    /** A right hisaab answer: the seat scores; past the last question it is done. */
    override fun onSlotPlaced(index: Int, value: Int) {
        val s = state.value
        updateSeat(s.activeSeat) { seat ->
            val next = GridDrawLambda.RESET_STATE(seat) as MindSeat
            if (s.qIndex >= s.questions.size) next.copy(done = true, doneMs = System.currentTimeMillis() - s.startAt) else next
        }
    }

    /** A wrong hisaab answer breaks the streak. */
    override fun onFinished() {
        val seat = state.value.activeSeat
        mistakeCounts[seat]++
        updateSeat(seat) { GridDrawLambda.RESET_SELECTION(it) as MindSeat }
    }

    /** A skipped question breaks the streak too. */
    override fun onSlotSelected(index: Int) {
        updateSeat(state.value.activeSeat) { GridDrawLambda.CLEAR_CURSOR(it) as MindSeat }
    }

    /** JODO: the seat scores the cells that match the solution; solved, it has them all and is done. */
    override fun onGuessEvaluated(row: List<Int>, ok: Boolean) {
        val s = state.value
        val puzzle = s.puzzle ?: return
        val solution = puzzle.solution ?: return
        val free = puzzle.freeCellIndices()
        updateSeat(s.activeSeat) { seat ->
            if (ok) seat.copy(score = free.size, done = true, doneMs = System.currentTimeMillis() - s.startAt)
            else seat.copy(score = free.count { row.getOrElse(it) { 0 } == solution[it] })
        }
    }

    /** YAAD: a passed round scores and levels up, a failed one costs a life; the next round follows. */
    override fun onRowChecked(round: game.GameRound, row: List<Int>, correct: Boolean) {
        val seatIndex = state.value.activeSeat
        if (correct) {
            updateSeat(seatIndex) { GridDrawLambda.ADVANCE_WITH_MARK(it) as MindSeat }
        } else {
            mistakeCounts[seatIndex]++
            updateSeat(seatIndex) { seat ->
                val lives = seat.lives - 1
                val s = state.value
                seat.copy(streak = 0, lives = lives, done = lives <= 0, doneMs = System.currentTimeMillis() - s.startAt)
            }
        }
        val seat = state.value.seats[seatIndex]
        if (seat.done) return
        roundJob?.cancel()
        roundJob = scope.launch {
            delay(ROUND_PAUSE_MS)
            if (state.value.phase == DuelPhase.PLAYING) {
                startGame(generateRound(seat.level, if (correct) 1 else round.attempt + 1, seed))
            }
        }
    }

    // ── Turns ────────────────────────────────────────────────────────

    /** Ends the seat's turn once its window has run out or it is done (CountdownLoop asks every 100 ms). */
    fun tryFinishTurn() {
        val s = state.value
        if (s.phase != DuelPhase.PLAYING) return
        when {
            System.currentTimeMillis() >= s.endAt -> onTimeout()
            s.seats.getOrNull(s.activeSeat)?.done == true -> endTurn()
            // Against the app, a bot that has solved the puzzle ends the duel.
            s.game == GameType.JODO && bot != null && s.seats.getOrNull(BOT_SEAT)?.done == true -> endTurn()
        }
    }

    override fun onTimeout() = endTurn()

    override fun onReady() = Unit

    private fun endTurn() {
        val s = state.value
        val now = System.currentTimeMillis()
        val seats = s.seats.mapIndexed { i, seat ->
            if (i == s.activeSeat && !seat.done) seat.copy(done = true, doneMs = now - s.startAt) else seat
        }
        roundJob?.cancel()
        gameJob?.cancel()
        if (s.mode == OpponentMode.PASS_AND_PLAY && seats.any { !it.done }) {
            // The device goes to the next player: the seats turn round, so the one to play is seat 0 and the one
            // who played seat 1, and the board starts afresh.
            setSlots(List(9) { -1 })
            _state.update {
                it.copy(
                    phase = DuelPhase.HANDOFF, seats = seats.reversed(), qIndex = 0, input = "",
                    round = null, yaadStep = CellStatus.WAIT, taps = emptyList(), wrongTap = -1,
                )
            }
            return
        }
        botJob?.cancel()
        val best = seats.maxOf { it.score }
        val winner = if (seats.count { it.score == best } > 1) -1 else seats.indexOfFirst { it.score == best }
        _state.update { it.copy(phase = DuelPhase.FINISHED, seats = seats, winner = winner, yaadStep = CellStatus.WAIT) }
        finishListener(state.value)
    }

    /** The next player, handed the device, starts their window. */
    override fun startNext() {
        if (state.value.phase == DuelPhase.HANDOFF) begin()
    }

    override fun onReset() {
        countdownJob?.cancel()
        botJob?.cancel()
        roundJob?.cancel()
        gameJob?.cancel()
    }

    // ── The bot ──────────────────────────────────────────────────────

    /** The bot plays until the duel ends: a think ([TimingCalculator], quicker for a faster bot), then a move. */
    suspend fun playLoop(profile: MindBot?, delayMs: Long) {
        if (profile == null) return
        delay(delayMs)
        while (true) {
            val s = state.value
            if (s.phase == DuelPhase.FINISHED || s.phase == DuelPhase.ERROR) return
            val seat = s.seats.getOrNull(BOT_SEAT) ?: return
            val think = TimingCalculator.calculateDelay(seat.level, mistakeCounts[BOT_SEAT], seed)
            onDelayElapsed((think * 2.0 / BotRoster.MULTIPLIERS[profile.speed.coerceIn(1, 5)]).toLong())
        }
    }

    /**
     * After thinking [delayMs], the bot moves if its window is open: a hisaab answer, a jodo tile or a yaad round,
     * right as often as its accuracy (memory, for yaad) and the content's level allow.
     */
    suspend fun onDelayElapsed(delayMs: Long) {
        delay(delayMs)
        val profile = bot ?: return
        val s = state.value
        val seat = s.seats.getOrNull(BOT_SEAT) ?: return
        if (s.phase != DuelPhase.PLAYING || System.currentTimeMillis() !in s.startAt until s.endAt || seat.done) return
        val skill = if (s.game == GameType.YAAD) profile.memory else profile.accuracy
        val level = if (s.game == GameType.YAAD) seat.level else botSkill
        val right = seed.nextInt(100) < (50 + 10 * skill - 5 * (level - 1)).coerceIn(20, 98)
        val elapsed = System.currentTimeMillis() - s.startAt
        when {
            !right && s.game == GameType.YAAD -> {
                mistakeCounts[BOT_SEAT]++
                updateSeat(BOT_SEAT) { it.copy(streak = 0, lives = it.lives - 1, done = it.lives <= 1, doneMs = elapsed) }
            }
            !right -> {
                mistakeCounts[BOT_SEAT]++
                updateSeat(BOT_SEAT) { GridDrawLambda.RESET_SELECTION(it) as MindSeat }
            }
            s.game == GameType.YAAD -> updateSeat(BOT_SEAT) { GridDrawLambda.ADVANCE_WITH_MARK(it) as MindSeat }
            s.game == GameType.JODO -> {
                val free = s.puzzle?.freeCellIndices()?.size ?: 0
                updateSeat(BOT_SEAT) { (GridDrawLambda.ADVANCE_STEP(it) as MindSeat).let { next -> if (next.score >= free) next.copy(done = true, doneMs = elapsed) else next } }
            }
            else -> updateSeat(BOT_SEAT) { GridDrawLambda.RESET_STATE(it) as MindSeat }
        }
    }

    companion object {
        const val COUNTDOWN_MS = 3_000L
        const val DURATION_MS = 60_000L
        const val LIVES = 3
        const val BOT_SEAT = 1
        const val BOT_START_MS = 700L
        const val ROUND_PAUSE_MS = 700L
    }
}
