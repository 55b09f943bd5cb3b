/*
 * Keeps the game screen's state in an Orbit container and turns game events into state changes and
 * one-shot side effects such as sounds, the clock tick and game start or end. Each event method
 * runs an Orbit intent that copies the current GameState with the changed fields and sometimes
 * posts side effects. Two coroutine timers count the turn down: one steps once per second, the
 * other works from wall-clock time since the last timer reset. After connectStateManager, every
 * new state from the manager replaces the container state, and emitSideEffectsForStateChange
 * compares it with the stored last* snapshot so that side effects fire only on transitions. Until
 * that connection is made, stateManager is null and the delayed advanceTurn calls do nothing.
 */
package com.zalritec.khelwala.core.game.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.viewmodel.container
import logging.Logger

class GameViewModel : ViewModel(), ContainerHost<GameState, GameSideEffect> {

    /**
     * Once-per-second countdown from startTurnTimer; it is cancelled and replaced on each start,
     * and cancelled on game end, tie, cancellation and onCleared.
     */
    private var turnTimerJob: Job? = null
    /**
     * Display timer from startClientTimerJob; it restarts only when the manager state brings a new
     * timerResetCounter.
     */
    private var clientTimerJob: Job? = null
    /**
     * Pending auto-hide for the current popup; it is cancelled when a newer popup is shown, so an
     * older delay cannot hide the newer popup early.
     */
    private var popupHideJob: Job? = null
    /**
     * Ensures StartClockTick is posted once per turn; the client timer and onServerTimerSync set
     * it, and a turn change, dice roll, kill or timer reset clears it.
     */
    internal var clockTickStarted = false
    /**
     * Wall-clock milliseconds at the last timer reset; startClientTimerJob measures elapsed whole
     * seconds from this value.
     */
    private var turnStartTimeMs: Long = 0L
    private var stateManager: GameStateManager? = null
    
    /** True if this is an AI game */
    private var isAiGame = false

    /**
     * Starts from a default GameState(); every reduce swaps in a whole new copy.
     */
    override val container: Container<GameState, GameSideEffect> = container<GameState, GameSideEffect>(GameState())

    /**
     * Starts at -1, so the first manager state with any other counter triggers a timer reset and
     * starts the client timer.
     */
    private var lastTimerResetCounter = -1

    /**
     * Snapshot of the previously seen manager state, used to detect transitions; -1 means no turn
     * has been seen yet, so the first state does not emit TurnChanged.
     */
    private var lastTurn = -1
    private var lastDiceRolled = false
    private var lastPhase = GamePhase.WAITING
    private var lastCountdown = 0
    private var lastKillEffectId: Int? = null
    private var lastTimerValue = -1

    fun initializeGame(
        roomId: String,
        localPlayerId: String,
        localPlayerPosition: Int,
        isAiGame: Boolean = false
    ) = intent {
        // Kept in a plain field rather than in GameState, because onNoValidMoves reads it later to
        // decide whether to advance the turn itself.
        this@GameViewModel.isAiGame = isAiGame
        reduce {
            state.copy(
                roomId = roomId,
                localPlayerId = localPlayerId,
                localPlayerPosition = localPlayerPosition
            )
        }
        Logger.debug("Game initialized: room=$roomId, player=$localPlayerId, pos=$localPlayerPosition, isAi=$isAiGame")
    }

    fun onGameStarted(
        firstTurn: Int,
        pawns: List<PawnState>,
        startedAt: Long,
        gameDuration: Int
    ) = intent {
        // The phase must be PLAYING before startTurnTimer runs, because its loop exits at once
        // otherwise; turnTimeRemaining is not set here, so counting starts only if the state
        // already holds a positive value.
        reduce {
            state.copy(
                phase = GamePhase.PLAYING,
                currentTurn = firstTurn,
                gameDuration = gameDuration,
                gameStartedAt = startedAt,
                allPawns = pawns
            )
        }
        postSideEffect(GameSideEffect.GameStarted)
        startTurnTimer()
        Logger.debug("Game started, first turn: $firstTurn")
    }

    /**
     * Clears every per-turn field and writes timeRemaining to both timer fields, then restarts the
     * countdown, which cancels any countdown still running from the previous turn.
     */
    fun onTurnStarted(playerPosition: Int, timeRemaining: Int, extraTurn: Boolean = false) = intent {
        reduce {
            state.copy(
                phase = GamePhase.PLAYING,
                currentTurn = playerPosition,
                turnTimerValue = timeRemaining,
                turnTimeRemaining = timeRemaining,
                diceRolled = false,
                eligiblePawnIds = emptyList(),
                selectedPawnId = null,
                isDiceRolling = false,
                turnWarning = false,
                isExtraTurn = extraTurn
            )
        }
        startTurnTimer()
    }

    /**
     * Refills both timer fields to turnTimerMax but does not call startTurnTimer, so the countdown
     * continues only if the existing job is still looping.
     */
    fun onExtraTurn() = intent {
        reduce {
            state.copy(
                isExtraTurn = true,
                diceRolled = false,
                eligiblePawnIds = emptyList(),
                selectedPawnId = null,
                turnTimerValue = state.turnTimerMax,
                turnTimeRemaining = state.turnTimerMax,
                turnWarning = false
            )
        }
    }

    fun onTripleSix() = intent {
        reduce { state.copy(tripleSixCount = state.tripleSixCount + 1) }
    }

    fun onCountdown(value: Int) = intent {
        reduce { state.copy(phase = GamePhase.COUNTDOWN, countdown = value) }
    }

    fun onDiceTapped() = intent {
        reduce { state.copy(isDiceRolling = true) }
    }

    fun onDiceAnimationComplete() = intent {
        reduce { state.copy(isDiceRolling = false) }
    }

    /**
     * The triple-six counter is bumped through a separate intent, which Orbit queues after this
     * one finishes.
     */
    fun onDiceRolled(
        playerPosition: Int,
        value: Int,
        eligiblePawns: List<Int>,
        isTripleSix: Boolean = false
    ) = intent {
        reduce {
            state.copy(
                diceValue = value,
                isDiceRolling = false,
                diceRolled = true,
                eligiblePawnIds = eligiblePawns
            )
        }
        if (isTripleSix) {
            onTripleSix()
        }
    }

    fun onPawnTapped(pawnId: Int) = intent {
        reduce { state.copy(selectedPawnId = pawnId) }
    }

    fun onPawnMoveStarted(pawnId: Int, path: List<Pair<Int, Int>>) = intent {
        reduce { state.copy(movingPawnId = pawnId, movePath = path) }
    }

    /**
     * Only the pawn with a matching id is replaced; if no pawn matches, the list stays the same
     * but the moving and selected ids are still cleared, and isExtraTurn is overwritten (the
     * default false clears it).
     */
    fun onPawnMoveCompleted(
        pawnId: Int,
        newPathIndex: Int,
        gridX: Int,
        gridY: Int,
        isHome: Boolean = false,
        extraTurn: Boolean = false
    ) = intent {
        reduce {
            state.copy(
                allPawns = state.allPawns.map { pawn ->
                    if (pawn.id == pawnId) {
                        pawn.copy(pathIndex = newPathIndex, gridX = gridX, gridY = gridY, isHome = isHome)
                    } else {
                        pawn
                    }
                },
                movingPawnId = null,
                selectedPawnId = null,
                isExtraTurn = extraTurn
            )
        }
    }

    /**
     * Only records the effect for the animation; the killed pawn goes back to base later, in
     * onKillAnimationComplete.
     */
    fun onPawnKilled(
        killedPawnId: Int,
        killerPawnId: Int,
        killPosition: Pair<Int, Int>,
        killerPlayerId: String = ""
    ) = intent {
        reduce {
            state.copy(
                killEffect = KillEffect(
                    killedPawnId = killedPawnId,
                    killerPawnId = killerPawnId,
                    position = killPosition,
                    killerPlayerId = killerPlayerId
                )
            )
        }
    }

    /**
     * Returns the pawn to base with pathIndex -1 and clears killEffect only if it still refers to
     * this pawn, so a newer kill recorded in the meantime survives.
     */
    fun onKillAnimationComplete(killedPawnId: Int, baseGridX: Int, baseGridY: Int) = intent {
        reduce {
            state.copy(
                allPawns = state.allPawns.map { pawn ->
                    if (pawn.id == killedPawnId) pawn.copy(pathIndex = -1, isInBase = true, isHome = false, gridX = baseGridX, gridY = baseGridY) else pawn
                },
                killEffect = if (state.killEffect?.killedPawnId == killedPawnId) null else state.killEffect
            )
        }
    }

    fun onScoreUpdate(playerPosition: Int, newScore: Int) = intent {
        reduce {
            state.copy(
                players = state.players.map { player ->
                    if (player.position == playerPosition) player.copy(score = newScore) else player
                }
            )
        }
    }

    fun onGameEnded(winner: Int, rankings: List<Int>, scores: Map<Int, Int>) = intent {
        // The countdown is stopped before the state changes so it cannot keep writing timer values
        // into a finished game.
        turnTimerJob?.cancel()
        postSideEffect(GameSideEffect.StopClockTick)
        // Read before reduce; the reduce does not touch localPlayerPosition, so the result is the
        // same either way.
        val isLocalWin = winner == state.localPlayerPosition
        reduce {
            state.copy(
                phase = GamePhase.FINISHED,
                winner = winner,
                isMyTurn = false
            )
        }
        if (isLocalWin) {
            postSideEffect(GameSideEffect.PlayWinSound)
        } else {
            postSideEffect(GameSideEffect.PlayLoseSound)
        }
        postSideEffect(GameSideEffect.GameEnded(winner, rankings))
        Logger.debug("Game ended: winner=$winner, rankings=$rankings")
    }

    fun onPlayerJoined(player: PlayerState) = intent {
        // Appends without checking ids, so the same player joining twice appears twice.
        reduce { state.copy(players = state.players + player) }
    }

    fun onPlayerLeft(playerId: String) = intent {
        reduce { state.copy(players = state.players.filter { it.id != playerId }) }
    }

    fun onPlayerDisconnected(playerId: String) = intent {
        reduce {
            state.copy(
                players = state.players.map { player ->
                    if (player.id == playerId) player.copy(isConnected = false) else player
                }
            )
        }
    }

    fun onPlayerReconnected(playerId: String) = intent {
        reduce {
            state.copy(
                players = state.players.map { player ->
                    if (player.id == playerId) player.copy(isConnected = true) else player
                }
            )
        }
    }

    /**
     * Matches by id or by position, so two different entries can be marked eliminated by one call.
     */
    fun onPlayerEliminated(playerId: String, position: Int) = intent {
        reduce {
            state.copy(
                players = state.players.map { player ->
                    if (player.id == playerId || player.position == position) player.copy(isEliminated = true) else player
                }
            )
        }
    }

    fun onDisconnected(reason: String) = intent {
        reduce { state.copy(isConnected = false) }
    }

    fun onReconnecting() = intent {
        reduce { state.copy(isReconnecting = true) }
    }

    fun onError(message: String) = intent {
        reduce { state.copy(errorMessage = message) }
    }

    fun onFatalError(message: String) = intent {
        reduce { state.copy(errorMessage = message, isFatalError = true) }
    }

    fun onExitRequested() = intent {
        reduce { state.copy(showExitDialog = true) }
    }

    fun onExitCancelled() = intent {
        reduce { state.copy(showExitDialog = false) }
    }

    fun onExitConfirmed() = intent {
        reduce { state.copy(showExitDialog = false, exitConfirmed = true) }
    }

    fun onLatencyUpdate(latencyMs: Long) = intent {
        reduce { state.copy(latencyMs = latencyMs) }
    }

    /**
     * Handle no-valid-moves scenario: show skip animation.
     */
    fun onNoValidMoves() = intent {
        // The flag is cleared by a separate intent 800 ms later; in AI games the turn is advanced
        // first, and in other games only the flag changes.
        reduce { state.copy(isNoMovesSkip = true) }
        viewModelScope.launch {
            delay(800)
            if (isAiGame) {
                stateManager?.session?.advanceTurn()
            }
            intent { reduce { state.copy(isNoMovesSkip = false) } }
        }
    }

    /**
     * Example: popup A shown with 2000 ms, then popup B 1500 ms later; A's hide job is cancelled,
     * so B stays for its full 2000 ms instead of vanishing after 500 ms.
     */
    fun onShowPopup(type: PopupType, message: String, duration: Long = 2000L) = intent {
        reduce { state.copy(popupType = type, activePopup = message) }
        // Hide the popup again after the given duration
        popupHideJob?.cancel()
        popupHideJob = viewModelScope.launch {
            delay(duration)
            this@GameViewModel.onHidePopup()
        }
    }

    /**
     * Hide a popup.
     */
    fun onHidePopup() = intent {
        reduce {
            state.copy(
                activePopup = null,
                popupType = null
            )
        }
    }

    /**
     * The delay comes first, so the first decrement lands one second after the start. With 5
     * seconds left, the second tick writes 3 and, on the local turn, sets turnWarning. newTime is
     * computed from a snapshot, so a server sync that arrives between the read and the reduce is
     * overwritten.
     */
    private fun startTurnTimer() {
        turnTimerJob?.cancel()
        turnTimerJob = viewModelScope.launch {
            // Decrement once per second while the turn is running
            while (container.stateFlow.value.turnTimeRemaining > 0 &&
                container.stateFlow.value.phase == GamePhase.PLAYING
            ) {
                delay(1000)
                val current = container.stateFlow.value
                val newTime = (current.turnTimeRemaining - 1).coerceAtLeast(0)
                intent { reduce { state.copy(turnTimeRemaining = newTime, turnTimerValue = newTime) } }
                // Warning at 3 seconds before timeout
                if (newTime == 3 && current.isMyTurn) {
                    intent { reduce { state.copy(turnWarning = true) } }
                }
            }
        }
    }

    /** Connect to the shared game state manager */
    fun connectStateManager(stateManager: GameStateManager) {
        // Stored before collection starts, so the delayed advanceTurn calls can reach the session.
        this.stateManager = stateManager
        viewModelScope.launch {
            stateManager.stateFlow.collect { newState ->
                if (newState != container.stateFlow.value) {
                    intent {
                        reduce { newState }
                        // Emit side effects on meaningful state changes
                        emitSideEffectsForStateChange(newState)
                    }
                }
            }
        }
        Logger.debug("GameViewModel connected to StateManager")
    }

    /**
     * Each block compares one field with its last* snapshot and then updates the snapshot, so a
     * side effect fires once per transition and never for a repeated state.
     */
    internal suspend fun SimpleSyntax<GameState, GameSideEffect>.emitSideEffectsForStateChange(state: GameState) {
        // Turn changed → stop clock tick
        if (lastTurn != state.currentTurn && lastTurn != -1) {
            postSideEffect(GameSideEffect.TurnChanged(state.currentTurn, state.isMyTurn))
            // Stop clock ticking on turn change
            postSideEffect(GameSideEffect.StopClockTick)
            clockTickStarted = false
            Logger.debug("Orbit: TurnChanged ${state.currentTurn}, isMyTurn=${state.isMyTurn}")
        }
        lastTurn = state.currentTurn

        // Dice rolled → stop clock tick
        if (!lastDiceRolled && state.diceRolled && state.diceValue > 0) {
            postSideEffect(GameSideEffect.DiceRolled(state.diceValue))
            postSideEffect(GameSideEffect.StopClockTick)
            clockTickStarted = false
            Logger.debug("Orbit: DiceRolled ${state.diceValue}")
        }
        lastDiceRolled = state.diceRolled

        // Phase change → game started / ended
        if (lastPhase != state.phase) {
            // A switch to FINISHED with no winner, such as a tie, posts nothing here.
            when (state.phase) {
                GamePhase.PLAYING -> {
                    postSideEffect(GameSideEffect.GameStarted)
                    Logger.debug("Orbit: GameStarted")
                }
                GamePhase.FINISHED -> {
                    state.winner?.let { winnerPos ->
                        postSideEffect(GameSideEffect.GameEnded(winnerPos, state.rankings))
                        if (state.localPlayerPosition == winnerPos) {
                            postSideEffect(GameSideEffect.PlayWinSound)
                        } else {
                            postSideEffect(GameSideEffect.PlayLoseSound)
                        }
                        Logger.debug("Orbit: GameEnded winner=$winnerPos")
                    }
                }
                else -> {}
            }
        }
        lastPhase = state.phase

        // Countdown tick
        if (state.phase == GamePhase.COUNTDOWN && lastCountdown != state.countdown) {
            postSideEffect(GameSideEffect.CountdownTick(state.countdown))
            Logger.debug("Orbit: CountdownTick ${state.countdown}")
        }
        lastCountdown = state.countdown

        // Kill → notify + stop clock
        state.killEffect?.let { kill ->
            if (lastKillEffectId != kill.killedPawnId) {
                // The second argument is always 0 here.
                postSideEffect(GameSideEffect.PawnKilled(kill.killedPawnId, 0))
                postSideEffect(GameSideEffect.StopClockTick)
                clockTickStarted = false
                Logger.debug("Orbit: PawnKilled ${kill.killedPawnId}")
                lastKillEffectId = kill.killedPawnId
            }
        } ?: run {
            lastKillEffectId = null
        }

        // Timer reset
        if (state.timerResetCounter != lastTimerResetCounter) {
            lastTimerResetCounter = state.timerResetCounter
            turnStartTimeMs = System.currentTimeMillis()
            clockTickStarted = false
            Logger.debug("Orbit: Timer reset, counter=${state.timerResetCounter}")
            startClientTimerJob(state.turnTimerMax)
        }
    }

    /**
     * Shows the lower of the stored remaining time and the wall-clock estimate. For example, with
     * timerMax 15 and 4.7 s elapsed, elapsed is 4 and the estimate is 11; with turnTimeRemaining
     * 12, the display is 11. It writes only downward and posts StartClockTick once when the
     * display is between 1 and 3 on the local turn.
     */
    private fun startClientTimerJob(timerMax: Int) {
        clientTimerJob?.cancel()
        clientTimerJob = viewModelScope.launch {
            while (true) {
                delay(500)
                val current = container.stateFlow.value
                if (current.turnTimeRemaining <= 0 || current.phase != GamePhase.PLAYING) break
                val elapsed = (System.currentTimeMillis() - turnStartTimeMs) / 1000
                val clientRemaining = timerMax - elapsed.toInt()
                val displayValue = minOf(current.turnTimeRemaining, clientRemaining).coerceAtLeast(0)
                if (displayValue < current.turnTimerValue) {
                    intent { reduce { state.copy(turnTimerValue = displayValue) } }
                }
                if (current.isMyTurn && displayValue <= 3 && displayValue > 0 && !clockTickStarted) {
                    clockTickStarted = true
                    intent { postSideEffect(GameSideEffect.StartClockTick) }
                }
                if (displayValue <= 0) break
            }
        }
    }

    /**
     * isMyTurn is read after the reduce, which leaves it unchanged; the tick starts at 3 seconds
     * or less, including 0 or below, unlike the client timer's 1 to 3 window.
     */
    fun onServerTimerSync(remaining: Int) = intent {
        reduce { state.copy(turnTimeRemaining = remaining, turnTimerValue = remaining) }
        val value = container.stateFlow.value
        if (remaining <= 3 && value.isMyTurn && !clockTickStarted) {
            postSideEffect(GameSideEffect.StartClockTick)
            clockTickStarted = true
        }
    }

    // ---- Turn management ----

    /** Set whether it's the AI's turn */
    fun setAiTurn(isAi: Boolean, aiColor: PlayerColor?) = intent {
        reduce { state.copy(isAiTurn = isAi, aiColor = aiColor) }
    }

    /** Handle turn skip */
    fun onTurnSkipped(playerName: String, heartsRemaining: Int) = intent {
        // The turn is advanced after 500 ms whether or not this is an AI game, unlike
        // onNoValidMoves.
        reduce { state.copy(skippedPlayerName = playerName, remainingHearts = heartsRemaining) }

        viewModelScope.launch {
            delay(500)
            stateManager?.session?.advanceTurn()
        }
        Logger.debug("Turn skipped for $playerName, hearts=$heartsRemaining")
    }

    // ---- Connection ----

    /**
     * Handle connection established.
     */
    fun onConnected() = intent {
        // Clears both the reason and the reconnecting flag, so a reconnect that succeeds leaves no
        // stale banner state.
        reduce { state.copy(isConnected = true, disconnectReason = null, isReconnecting = false) }
    }

    // ---- Room Actions ----

    /**
     * Handle room joined.
     */
    fun onRoomJoined(
        roomId: String,
        players: List<PlayerState>,
        localPosition: Int
    ) = intent {
        reduce {
            state.copy(
                isConnected = true,
                roomId = roomId,
                players = players,
                localPlayerPosition = localPosition
            )
        }
    }

    // ---- Game Table Actions ----

    /**
     * Handle initial game table info from the server.
     */
    fun onGameTableInfo(players: List<PlayerState>, turnTimerMax: Int, gameDuration: Int) = intent {
        reduce {
            state.copy(
                players = players,
                turnTimerMax = turnTimerMax,
                gameDuration = gameDuration
            )
        }
    }

    /**
     * Handle game timer update from the server.
     */
    fun onGameTimerUpdate(remaining: Int) = intent {
        reduce { state.copy(gameTimeRemaining = remaining) }
    }

    // ---- Game Lifecycle ----

    /**
     * Handle game tie.
     */
    fun onGameTie(message: String, rematchRoomId: String) = intent {
        // rematchRoomId is only logged, and winner is not set, so the finished state carries
        // tieMessage instead.
        turnTimerJob?.cancel()
        postSideEffect(GameSideEffect.StopClockTick)
        reduce {
            state.copy(
                phase = GamePhase.FINISHED,
                tieMessage = message
            )
        }
        postSideEffect(GameSideEffect.GameTied)
        Logger.debug("Game tie: $message, rematchRoomId=$rematchRoomId")
    }

    /**
     * Handle game cancellation.
     */
    fun onGameCancelled(message: String, refunded: Boolean) = intent {
        // The message is stored in disconnectReason, and refunded is only logged.
        turnTimerJob?.cancel()
        postSideEffect(GameSideEffect.StopClockTick)
        reduce {
            state.copy(
                phase = GamePhase.FINISHED,
                disconnectReason = message
            )
        }
        postSideEffect(GameSideEffect.GameCancelled(message))
        Logger.debug("Game cancelled: $message, refunded=$refunded")
    }

    /**
     * Only the per-second countdown is cancelled explicitly; the other jobs run in viewModelScope,
     * which the ViewModel cancels when it is cleared.
     */
    public override fun onCleared() {
        turnTimerJob?.cancel()
        Logger.debug("GameViewModel cleared")
    }

}
