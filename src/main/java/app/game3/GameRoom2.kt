package app.game3

import app.game.screen.SnakesPlayer
import app.game.screen.SnakesState
import app.game.screen.TurnEvent
import app.game.screen.moveFrom
import app.session.AbstractSessionController
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the engine state [state2] and keeps at most one main coroutine and one turn-timeout
 * coroutine, through [mainJob] and [turnJob].
 */
class GameRoom2(
    val scope: CoroutineScope,
    mode: ConnectionMode,
    private val players: ArrayList<Seat>,
    speed: Double
) : AbstractSessionController(mode) {

    // Main coroutine (game loop, bot move or dice roll).
    private var mainJob: Job? = null

    // Turn timeout coroutine (armed by scheduleTurnTimeout).
    var turnJob: Job? = null

    // Set once startGame() has run; onReset() then does nothing.
    @Volatile
    private var stopped = false

    /** True when this is a computer (VS_COMPUTER) game. */
    private val isComputerMode = mode == ConnectionMode.VS_COMPUTER

    /** Round limit written to the UI state (fixed at 3). */
    private val roundLimit = 3

    /** Countdown before play starts, in milliseconds (fixed at 3000 ms). */
    private val turnTimeoutMs: Long = 3000L

    /** Turn timeout in seconds for computer games, clamped to 1.0–300.0. */
    @Volatile
    private var speedFactor: Double = speed.coerceIn(1.0, 300.0)

    /** Current engine state; replaced when a new game starts. */
    var state2: SnakesState = createInitialState()

    /**
     * Before any game starts, the UI shows every seat in WAITING with a score of zero each.
     */
    init {
        _state.update {
            it.copy(
                phase = Phase.WAITING,
                seats = players,
                scores = players.map { 0 },
                roundLimit = roundLimit,
            )
        }
    }

    override fun close() {
        mainJob?.cancel()
        turnJob?.cancel()
    }

    /** Starts the game unless it has already been started. */
    @Synchronized
    override fun onReset() {
        // startGame() sets stopped, so only the first reset starts a game; later restarts go
        // through pause().
        if (stopped) return
        startGame()
    }

    /** Cancels the running coroutines, advances the round counter and starts a new game. */
    override fun pause() {
        // Both jobs are cancelled first so an old loop or timeout cannot act on the fresh state.
        mainJob?.cancel()
        turnJob?.cancel()
        _state.update {
            it.copy(
                round = it.round + 1
            )
        }
        startGame()
    }

    /**
     * Acts only once the state's countdown has expired: cancels the turn timeout
     * and launches the dice-roll coroutine.
     */
    override fun stop() {
        val currentState = _state.value
        // Rolls made before the start countdown ends are ignored.
        if (!currentState.isLocalCountdownExpired()) return
        // The pending turn timeout is cancelled so it cannot fire while the roll runs.
        turnJob?.cancel()
        mainJob = scope.launch { DiceRollCoroutine(this@GameRoom2).run() }
    }

    /**
     * Builds the initial engine [SnakesState] for [players] on the classic board.
     *
     * @throws IllegalArgumentException if the player count is outside [2..4] or a player id repeats.
     */
    fun createInitialState(): SnakesState {
        // This also runs from the property initializer, so an invalid seat list makes the
        // constructor throw.
        val gamePlayers = players.map { SnakesPlayer(it.seatId, it.seatName, 0, it.computer, true) }
        require(gamePlayers.size in 2..4) { "2-4 players" }
        require(gamePlayers.map { it.id }.distinct().size == gamePlayers.size) { "duplicate player id" }
        // Classic board, first seat waiting to roll.
        return SnakesState(
            "classic",
            gamePlayers.map { gamePlayer -> gamePlayer.copy(position = 0, active = true) },
            0,
            "roll",
            0,
            0,
            0,
            1,
            -1,
        )
    }

    /**
     * On a bot's turn, launches its move after a short random delay; otherwise, in
     * computer games, arms the turn-timeout coroutine for the current seat and turn.
     */
    fun scheduleTurnTimeout() {
        // Local snapshot so every branch reads the same state; -1 means no bot move.
        val state2 = state2
        val botDelay =
            if (state2.isFinished || !state2.players[state2.currentSeat].active)
                -1L
            else if (!state2.players[state2.currentSeat].bot)
                -1L
            else if (state2.moveFrom > 0)
                // Upper bounds are exclusive, giving 450–750 ms here and 650–1150 ms otherwise.
                Random.nextLong(450L, 751L)
            else
                Random.nextLong(650L, 1151L)

        if (botDelay >= 0L) {
            mainJob = scope.launch { RestartTimerCoroutine(botDelay, this@GameRoom2).run() }
        } else if (isComputerMode) {
            // Example: speedFactor 30.0 gives 30000 ms; the clamp keeps this between 1000 and
            // 300000 ms.
            val actualTimeout = (speedFactor * 1000).toLong()
            val mySeat = this.state2.currentSeat
            val myTurn = this.state2.turn
            // timoutEnd is an absolute wall-clock deadline, and turnSeq grows by one for each
            // armed timeout.
            _state.update {
                it.copy(
                    turnTotalMs = actualTimeout,
                    turnEndsAt = System.currentTimeMillis() + actualTimeout,
                    turnSeq = it.turnSeq + 1,
                )
            }
            // The seat and turn are captured at arming time and handed to the coroutine.
            turnJob = scope.launch {
                MissedTurnCoroutine(actualTimeout, this@GameRoom2, mySeat, myTurn).run()
            }
        }
    }

    // ── Game lifecycle ────────────────────────────────────────────────────────

    /**
     * Creates a fresh engine state, switches the UI state to [Phase.PLAYING] with a
     * start countdown and launches the [DelayedFinishCoroutine].
     */
    @Synchronized
    fun startGame() {
        stopped = true
        state2 = createInitialState()

        // phaseMs is the absolute wall-clock end of the 3000 ms start countdown.
        _state.update {
            it.copy(
                phase = Phase.PLAYING,
                seats = players.map { seat -> seat.copy(active = true) },
                shown = players.map { 0 },
                scores = players.map { 0 },
                current = 0,
                rolling = false,
                busy = false,
                winner = -1,
                turnEndsAt = 0L,
                roundLimit = roundLimit,
                countdownEndsAt = System.currentTimeMillis() + turnTimeoutMs,
            )
        }

        // Launched after the state update, so the coroutine starts against the PLAYING state.
        mainJob = scope.launch { DelayedFinishCoroutine(this@GameRoom2).run() }
    }

    /** The turn time in seconds (the game config's, or the saved one). */
    var turnTimeMultiplier: Double
        get() = speedFactor
        set(value) { speedFactor = value }

    /** The wait before the first turn: the start countdown. */
    val stateDelay: Long get() = turnTimeoutMs

    /** The turn timeout that a computer's roll replaces. */
    val timerJob: Job? get() = turnJob

    val maxMissedTurns: Int get() = _state.value.maxMissedTurns

    /** Plays a turn's events on the shown state, ending on [state]. */
    suspend fun continueTurn(events: List<TurnEvent>, state: SnakesState) = collectActions(events, state)

    fun showNotice(type: NoticeType, name: String?) = setErrorState(type, name)

    fun finishIfOver() = finishIfOver(this)

    companion object {
        /**
         * Either ends the game with no pending deadline or arms the next turn.
         */
        fun finishIfOver(room: GameRoom2) {
            if (room.state2.isFinished) {
                room._state.update { it.copy(phase = Phase.FINISHED, turnEndsAt = 0L) }
            } else {
                room.scheduleTurnTimeout()
            }
        }
    }
}
