/*
 * Drives the turn loop of a board game through the inherited state flow. startGame deals a fresh
 * board and, after a countdown, hands the first turn to advanceTurn. advanceTurn either plans and
 * animates a computer shot or, against the computer, times a human seat. Human shots arrive
 * through onAction. Every shot ends in applyMove, which finishes the game when there is a winner
 * or calls advanceTurn again. moveJob and timerJob hold the running coroutines.
 */
package app.dradato

import app.ralsatra.*
import helpers.ActivityHelper
import app.ralsatra.RalsatraAi
import app.ralsatra.RalsatraState
import app.ralsatra.CoinStatus
import app.ralsatra.Difficulty
import app.ralsatra.Piece
import app.ralsatra.PendingPenalty
import app.ralsatra.ShotPhysics
import app.ralsatra.TurnChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameSession(
    private val scope: CoroutineScope,
    mode: GameMode2,
    private val players: List<RalsatraSeat>,
    difficulty: Difficulty,
    speed: Double = 20.0,
) : RalsatraViewModel2(mode) {

    /**
     * Both jobs are cancelled in onStateChanged and onSettled, and timerJob is also cancelled when
     * a human shot starts.
     */
    private var moveJob:  Job? = null
    private var timerJob: Job? = null

    // Set once a game has started; onStart() then does nothing.
    @Volatile private var stopped = false

    private val vsComputer = mode == GameMode2.VS_COMPUTER
    
    /**
     * Missed turns that make a seat forfeit; this count is also published as maxMissedTurns.
     */
    private val rounds = 3

    /**
     * Countdown before the first turn of a game.
     */
    private val turnTimeMs = 3_000L
    /**
     * Least time before a computer striker starts to move.
     */
    private val minStepMs  = 900L

    /** Turn time limit, in seconds. */
    @Volatile
    private var speed: Double = speed.coerceIn(1.0, 300.0)

    internal val ai = RalsatraAi(difficulty)

    init {
        stateFlow.update { it.copy(phase = FriendItem.WAITING, seats = players, maxMissedTurns = rounds) }

        // 5_000 is the striker position used whenever a new seat takes the turn.
        updateGame(ShotPhysics.initialState(players.size), 5_000)
    }

    /**
     * Shares the lock with startGame, so the check and the start cannot interleave.
     */
    @Synchronized
    override fun onStart() {
        if (!stopped) startGame()
    }

    override fun onStateChanged() {
        moveJob?.cancel()
        timerJob?.cancel()
    }

    override fun onSettled() {
        moveJob?.cancel()
        timerJob?.cancel()
        // The round counter grows before startGame deals a fresh board.
        stateFlow.update { it.copy(notice = null, animating = false, round = it.round + 1) }
        startGame()
    }

    override fun onAction(shot: Piece) {
        val s = stateFlow.value
        val game = s.game
        // With no board, or with isAiReady false, the shot is dropped; otherwise the timer is
        // cancelled so no miss is counted during the shot.
        if (game == null || !s.isAiReady) return
        timerJob?.cancel()
        stateFlow.update { it.copy(animating = true, turnEndsAt = 0L) }
        moveJob = scope.launch {
            val aimed = ShotPhysics.aimShot(game, shot)
            
            applyMove(game, aimed)
        }
    }

    private suspend fun applyMove(state: RalsatraState, shot: Piece) {
        val mv = playShot(state, shot)
        emitEvents(mv.events)
        val next = mv.state
        val placed = stateFlow.value.strikerPos
        // A seat that keeps the turn keeps its placed striker, while a new seat gets 5_000.
        updateGame(next, if (next.seat == state.seat) placed else 5_000)
        if (next.winner >= 0) {
            stateFlow.update { it.copy(phase = FriendItem.FINISHED, turnEndsAt = 0L) }
        } else {
            advanceTurn(next)
        }
    }

    /** The events of a turn that ran out, shown as a shot's are. */
    internal suspend fun playAiTurns(events: List<Any>) = emitEvents(events.filterIsInstance<app.ralsatra.RulesEvent>())

    /** The board after a turn that ran out, the striker back at the middle. */
    internal fun setTurnTimer(game: RalsatraState, strikerPos: Int) = updateGame(game, strikerPos)

    /**
     * Computer seats play with no timer, and human seats are timed only against the computer.
     */
    internal fun advanceTurn(state: RalsatraState) {
        val teamId = players.getOrNull(state.seat)
        if (teamId != null && teamId.isComputer) {
            moveJob = scope.launch {
                stateFlow.update { it.copy(thinking = true, turnEndsAt = 0L) }
                val t0 = System.currentTimeMillis()
                val move = withContext(Dispatchers.Default) { AiShotPlanner(this@GameSession, state).plan() }
                // Pads planning out to minStepMs: a plan that took 300 ms waits 600 ms more, and
                // one that took over 900 ms waits none.
                delay((minStepMs - (System.currentTimeMillis() - t0)).coerceAtLeast(0L))
                val from = stateFlow.value.strikerPos
                for (i in 1..24) {
                    // Slides the striker over 24 frames of 16 ms; from 5000 to 2600, frame 12
                    // gives -2400*12/24+5000 = 3800, and frame 24 reaches the target.
                    val v = (move.position - from) * i / 24 + from
                    stateFlow.update { it.copy(strikerPos = v, bodies = ActivityHelper.bodiesFor(state, v)) }
                    delay(16)
                }
                delay(250)
                stateFlow.update { it.copy(thinking = false) }
                applyMove(state, move)
            }
            return
        }
        if (vsComputer) {
            val ms = (speed * 1000).toLong()
            stateFlow.update {
                it.copy(
                    turnEndsAt = System.currentTimeMillis() + ms,
                    turnTotalMs = ms,
                    turnSeq = it.turnSeq + 1,
                    turnSeconds = speed.toInt(),
                )
            }
            timerJob = scope.launch {
                delay(ms)
                val s = stateFlow.value
                // A miss counts only if nothing is animating, no shot was played since the timer
                // began, and the game is still playing.
                if (!s.animating && s.game?.shot == state.shot && s.phase == FriendItem.PLAYING) {
                    val idx = state.seat
                    val missed = (s.seats.getOrNull(idx)?.missedTurns ?: 0) + 1

                    stateFlow.update {
                        it.copy(
                            seats = it.seats.mapIndexed { i, p ->
                                if (i == idx) p.copy(missedTurns = missed)
                                else p
                            },
                            turnEndsAt = 0L,
                        )
                    }

                    postEvent(ConfettiEffectRunner.MISSED_TURN, stateFlow.value.seats.getOrNull(idx)?.name)
                    // At the third miss the seat goes inactive and the other team wins: seat 0 or
                    // 2 gives winnerTeam 1, and seat 1 or 3 gives 0.
                    if (missed >= rounds) {
                        stateFlow.update {
                            it.copy(
                                phase = FriendItem.FINISHED,
                                winnerTeam = (idx % 2) xor 1,
                                seats = it.seats.mapIndexed { i, p ->
                                    if (i == idx) p.copy(active = false) else p
                                },
                            )
                        }
                    } else {
                        if (state.winner >= 0) error("game is over")
                        // The copies keep the captured state unchanged while the next one is
                        // built.
                        val pocketedAt = state.pocketedAt.copyOf()
                        val pieceTimes = state.pieceTimes.copyOf()
                        val occupied = state.occupied.copyOf()
                        val allEvents = mutableListOf<Any>()
                        var queenStatus = state.queenStatus
                        var pieceLimit = state.pieceLimit
                        // A queen pending for this seat's team goes back on the board at index 0,
                        // with a PendingPenalty event and the limit cleared to -1.
                        if (queenStatus == CoinStatus.PENDING && pieceLimit == (idx % 2)) {
                            occupied[0] = false
                            ShotPhysics.placeBall(pocketedAt, pieceTimes, occupied, 0)
                            queenStatus = CoinStatus.ON_BOARD
                            allEvents.add(PendingPenalty)
                            pieceLimit = -1
                        }
                        // With moveCount 4, idx 3 passes the turn to seat 0.
                        val nextTurn = (idx + 1) % state.moveCount
                        allEvents.add(TurnChanged(nextTurn))
                        val nextState = RalsatraState(
                            state.moveCount, pocketedAt, pieceTimes,
                            occupied, nextTurn, queenStatus, pieceLimit,
                            state.winner, state.shot + 1,
                        )
                        moveJob = scope.launch { DelayedAiTurn(this@GameSession, allEvents, nextState).run() }
                    }
                }
            }
        }
    }

    @Synchronized
    fun startGame() {
        // Later onStart calls then do nothing, but onSettled still restarts through here.
        stopped = true
        val s = ShotPhysics.initialState(players.size)

        stateFlow.update {
            it.copy(
                phase = FriendItem.PLAYING,
                seats = players.map { p -> p.copy(missedTurns = 0, active = true) },
                thinking = false,
                winnerTeam = -1,
                turnEndsAt = 0L,
                maxMissedTurns = rounds,
                countdownEndsAt = System.currentTimeMillis() + turnTimeMs,
                turnSeconds = speed.toInt(),
            )
        }

        updateGame(s, 5_000)

        // The first turn goes to advanceTurn once the countdown ends.
        moveJob = scope.launch {
            delay(turnTimeMs)
            advanceTurn(s)
        }
    }
}
