package com.zalritec.khelwala.core.game.state

import com.zalritec.khelwala.core.game.board.BoardConstants
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger

/**
 * State manager for the Ludo game.
 * Holds the game state as a StateFlow and applies every state change through it:
 * - Game state (players, pawns, turns, scores)
 * - UI state (animations, popups, dialogs)
 * - Demo mode support
 */
class GameStateManager {

    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the others. Work runs on the
     * Main dispatcher.
     */
    private val scope =
                    kotlinx.coroutines.CoroutineScope(
                                    kotlinx.coroutines.SupervisorJob() +
                                                    kotlinx.coroutines.Dispatchers.Main
                    )

    /**
     * update() retries its lambda when another writer changes the value concurrently. Lambdas
     * passed to it must therefore be free of side effects.
     */
    private val _state = MutableStateFlow(GameState())
    val state: StateFlow<GameState> = _state.asStateFlow()

    /** Callback receiving server timer snapshots (remaining and total milliseconds). */
    var onTimerSync: ((remainingMs: Long, totalMs: Long) -> Unit)? = null

    /** Forward a server timer snapshot to [onTimerSync]. */
    fun syncTimerWithServer(remainingMs: Long, totalMs: Long) {
        // Without a registered callback, the snapshot is dropped.
        onTimerSync?.invoke(remainingMs, totalMs)
    }

    // Pending game data for delayed start
    private var pendingFirstTurn: Int = 0
    /**
     * These defaults are used if finishCountdown() runs before any pending data was stored.
     */
    private var pendingStartedAt: Long = 0L
    private var pendingGameDuration: Int = 300

    // Pending move data for animation callback
    data class PendingMove(val pawnId: Int, val toPathIndex: Int, val gridX: Int, val gridY: Int)

    data class PendingKill(
                    val killedPawnId: Int,
                    val killerPlayerId: String,
                    val killPositionX: Float,
                    val killPositionY: Float,
                    val fromPathIndex: Int,
                    val toPathIndex: Int,
                    val killedPawnColor: String
    )

    /**
     * These are single pending slots outside the StateFlow, so observers of state do not see them.
     */
    private var pendingMoveData: PendingMove? = null
    private var pendingKillData: PendingKill? = null

    /** Guards against registering the same capture more than once. */
    private val captureDedupe = CaptureDedupe()

    /** Minimum time for the dice rolling animation. */
    private val MIN_DICE_ANIMATION_MS = 650L
    /**
     * This stays 0 until the first startDiceRoll(), which makes the first result apply without
     * delay.
     */
    private var diceRollStartTime: Long = 0L

    /** Delayed dice result that has not been applied yet. */
    @Volatile private var pendingDiceJob: Job? = null

    // =====================================================================
    // Don't apply the dice result before the minimum dice animation time has passed
    // =====================================================================

    fun setDiceResult(value: Int, movablePawns: List<Int>) {
        // elapsed is measured from the last startDiceRoll(). If startDiceRoll() was never called,
        // diceRollStartTime is 0, elapsed is huge and the result applies at once. Example: a roll
        // started 200 ms ago leaves 650 - 200 = 450 ms of delay.
        val elapsed = System.currentTimeMillis() - diceRollStartTime
        val remainingDelay = (MIN_DICE_ANIMATION_MS - elapsed).coerceAtLeast(0L)

        pendingDiceJob?.cancel()
        if (remainingDelay > 0) {
            // The delayed apply runs on the manager's scope. After destroy() cancels that scope, a
            // result still waiting here is never applied.
            pendingDiceJob = scope.launch {
                delay(remainingDelay)
                applyDiceResult(value, movablePawns)
            }
        } else {
            applyDiceResult(value, movablePawns)
        }
    }

    /**
     * Apply dice result to state - called once the dice animation has had its minimum time.
     * Movable pawns are kept only if they all belong to the local player.
     */
    internal fun applyDiceResult(value: Int, movablePawns: List<Int>) {
        _state.update { currentState ->
            val myStartIndex = currentState.localPlayerPosition * 4
            val myPawnRange = myStartIndex until (myStartIndex + 4)

            // The list is all-or-nothing. If any pawn id falls outside the local seat's range,
            // every pawn is dropped, so the local player can select nothing for that roll. An
            // empty input stays empty.
            val filteredMovablePawns =
                            if (movablePawns.isEmpty() ||
                                            movablePawns.all { it in myPawnRange }
                            ) {
                                movablePawns
                            } else {
                                emptyList()
                            }

            // diceAnimation is replaced here; startDiceRoll had set DiceAnimation(true).
            currentState.copy(
                            diceValue = value,
                            isRolling = true,
                            movablePawns = filteredMovablePawns,
                            diceAnimation = DiceAnimation(false, value)
            )
        }
    }

    /** Check if enough time has passed since last touch (debounce) */
    fun canProcessTouch(debounceMs: Long = 300): Boolean {
        val now = System.currentTimeMillis()
        // lastTouchTime starts at 0, so the first touch always passes. Example: with a 300 ms
        // debounce, a touch 250 ms after the last one is rejected.
        return now - _state.value.lastTouchTime >= debounceMs
    }

    fun updateLastTouchTime(time: Long) {
        // time must come from System.currentTimeMillis(), because canProcessTouch compares against
        // that clock.
        _state.update { it.copy(lastTouchTime = time) }
    }

    // Get current state snapshot
    fun getCurrentState(): GameState = _state.value

    private fun createInitialPawns(players: List<PlayerState>): List<PawnState> {
        // Ids come from the seat position, not the list index. They stay stable however the
        // players list is ordered.
        return players.flatMapIndexed { index, player ->
            (0..3).map { pawnIndex ->
                val basePosition = BoardConstants.getBasePositionByColor(player.color.name, pawnIndex)
                PawnState(
                                id = player.position * 4 + pawnIndex,
                                playerId = player.id,
                                playerPosition = player.position,
                                pathIndex = -1, // -1 = BASE (starting)
                                isHome = false,
                                isKicked = true,
                                gridX = basePosition.first,
                                gridY = basePosition.second
                )
            }
        }
    }

    /**
     * Create pawns that already stand on path index 0 for every player. Shows demo players on
     * board right away.
     */
    private fun createOpenPawns(players: List<PlayerState>): List<PawnState> {
        // Demo pawns start on path index 0 and are not kicked, unlike createInitialPawns, which
        // puts them in base (-1).
        return players.flatMapIndexed { index, player ->
            (0..3).map { pawnIndex ->
                val pathPosition = BoardConstants.getPositionForPathIndexByColor(player.color.name, 0, pawnIndex)
                PawnState(
                                id = player.position * 4 + pawnIndex,
                                playerId = player.id,
                                playerPosition = player.position,
                                pathIndex = 0, // Start of the path
                                isHome = false,
                                isKicked = false,
                                gridX = pathPosition.first,
                                gridY = pathPosition.second
                )
            }
        }
    }

    /**
     * Get color by player position index. Two players: 0=Red, otherwise Blue.
     * More players: 0=Red, 1=Green, 2=Blue, 3=Yellow.
     */
    private fun getColorByPosition(position: Int, playerCount: Int): String {
        // With two players, any seat other than 0 maps to BLUE. With more players, unknown seats
        // fall back to RED.
        return if (playerCount == 2) {
            when (position) {
                0 -> "RED"
                else -> "BLUE"
            }
        } else {
            when (position) {
                0 -> "RED"
                1 -> "GREEN"
                2 -> "BLUE"
                3 -> "YELLOW"
                else -> "RED"
            }
        }
    }

    /** Get start position for color */
    private fun getStartPosition(colorName: String): Int {
        // The match ignores case. Start indexes are 13 apart, and unknown colors fall back to 0.
        return when (colorName.uppercase()) {
            "RED" -> 0
            "GREEN" -> 13
            "BLUE" -> 26
            "YELLOW" -> 39
            else -> 0
        }
    }

    /**
     * In pass-and-play, the seat whose turn it is becomes the local seat,
     * unless that player is an AI or eliminated.
     */
    private fun withActingSeat(state: GameState, turn: Int): GameState {
        // This only applies in pass-and-play. If no player sits at the turn's seat, or that player
        // is AI or eliminated, the local seat stays as it was. Callers then compute canRollDice =
        // false for that turn.
        if (!state.passAndPlay) return state
        val player = state.playerByPosition[turn] ?: return state
        return if (player.isAI || player.isEliminated) state
        else state.copy(localPlayerId = player.id, localPlayerPosition = turn)
    }

    // =====================================================================
    // INITIALIZE
    // =====================================================================

    fun initializeRoom(roomId: String, gameId: String, mode: GameMode, localPlayerId: String) {
        _state.update {
            it.copy(
                            roomId = roomId,
                            gameId = gameId,
                            gameMode = mode,
                            localPlayerId = localPlayerId,
                            phase = GamePhase.WAITING
            )
        }
        Logger.debug("Room initialized: $roomId, mode: $mode")
    }

    /** Set up a local demo game with two players whose pawns are already on the board. */
    fun initializeDemoState() {
        // Ids containing "_demo" are what addPlayer uses to clear these players when a real player
        // joins.
        val demoPlayers = listOf(
                        PlayerState("local_demo", "Demo Player", "user5", 0, PlayerColor.RED, 12, 3, true),
                        PlayerState("opponent_demo", "Demo Opponent", "user12", 1, PlayerColor.BLUE, 8, 2, true)
        )
        val demoPawns = createOpenPawns(demoPlayers)
        _state.update {
            it.copy(
                            players = demoPlayers,
                            localPlayerId = "local_demo",
                            localPlayerPosition = 0,
                            currentTurn = 0,
                            diceValue = 0,
                            isRolling = false,
                            canRollDice = true,
                            turnTimerSeconds = 12,
                            gameTimerSeconds = 291,
                            turnTimerMax = 12,
                            phase = GamePhase.PLAYING,
                            pawns = demoPawns,
                            isConnected = true,
                            localLatency = 210L
            )
        }
    }

    fun addPlayer(player: PlayerState) {
        _state.update { state ->
            val updatedPlayers = state.players.toMutableList()
            val updatedPawns = state.pawns.toMutableList()

            // When a real player is added, remove all demo players and their pawns
            if (!player.id.contains("_demo") && updatedPlayers.any { it.id.contains("_demo") }) {
                updatedPlayers.removeAll { it.id.contains("_demo") }
                updatedPawns.clear()
            }

            // Replace or add player
            val idx = updatedPlayers.indexOfFirst { it.id == player.id }
            // Re-adding a known player replaces its data but keeps its pawns and their positions.
            // Pawns are removed only if the new entry is eliminated.
            if (idx >= 0) {
                updatedPlayers[idx] = player
                // If player already exists and was eliminated, clear their pawns too
                if (player.isEliminated) {
                    // Pawns are matched by playerId here, while removePlayer and eliminatePlayer
                    // match them by seat position.
                    updatedPawns.removeAll { it.playerId == player.id }
                }
            } else {
                updatedPlayers.add(player)
                // Create pawns for new player
                val playerPawns = (0..3).map { pawnIndex ->
                    val basePosition = BoardConstants.getBasePositionByColor(player.color.name, pawnIndex)
                    PawnState(
                                    id = player.position * 4 + pawnIndex,
                                    playerId = player.id,
                                    playerPosition = player.position,
                                    pathIndex = -1,
                                    isHome = false,
                                    isKicked = true,
                                    gridX = basePosition.first,
                                    gridY = basePosition.second
                    )
                }
                updatedPawns.addAll(playerPawns)
            }

            // localPlayerPosition follows only the entry whose id equals localPlayerId.
            state.copy(
                            players = updatedPlayers,
                            pawns = updatedPawns,
                            // If this is the local player being added, update position
                            localPlayerPosition =
                                            if (player.id == state.localPlayerId) player.position
                                            else state.localPlayerPosition
            )
        }
        Logger.debug("Player added: ${player.name} at position ${player.position}")
    }

    fun enablePassAndPlay(viewPosition: Int) {
        _state.update { it.copy(passAndPlay = true, viewPosition = viewPosition) }
    }

    /** Resets the client state to initial values. */
    fun reset() {
        pendingDiceJob?.cancel()
        // Only the StateFlow is replaced. The pending move, pending kill, pending start data, dice
        // start time and captureDedupe keep their values.
        _state.value = GameState()
        Logger.debug("State reset")
    }

    /** Cancels all coroutines started by this manager. */
    fun destroy() {
        // A cancelled scope cannot launch again, so later delayed dice results on this manager
        // never apply.
        scope.cancel()
    }

    /**
     * Restores a previously saved game state.
     * @param saved The state to restore
     */
    fun restoreState(saved: GameState) {
        // Of the current state, only turnTimerMax is kept. The turn timer restarts at full, and
        // canRollDice is recomputed from the saved turn and seat.
        _state.update { currentState ->
            saved.copy(
                            // Ensure proper turn state
                            canRollDice = (saved.currentTurn == saved.localPlayerPosition),
                            turnTimerSeconds = currentState.turnTimerMax,
                            timerStarted = true
            )
        }
    }

    // =====================================================================
    // Remove players who disconnect/leave mid-game
    // =====================================================================

    fun removePlayer(playerId: String) {
        // An unknown playerId leaves players and pawns unchanged. Pawns are matched by seat
        // position.
        _state.update { state ->
            val playerPosition = state.players.find { it.id == playerId }?.position

            state.copy(
                            // Remove the player from the list
                            players = state.players.filterNot { it.id == playerId },
                            // Remove all pawns belonging to this player
                            pawns =
                                            if (playerPosition != null) {
                                                state.pawns.filterNot {
                                                    it.playerPosition == playerPosition
                                                }
                                            } else {
                                                state.pawns
                                            }
            )
        }
    }


    /**
     * The player stays in the list, flagged with its finish position, while its pawns leave the
     * board.
     */
    fun eliminatePlayer(playerId: String, finishPosition: Int) {
        _state.update { state ->
            val playerPosition = state.players.find { it.id == playerId }?.position

            state.copy(
                            players = state.players.map {
                                if (it.id == playerId) {
                                    it.copy(
                                                    isEliminated = true,
                                                    finishPosition = finishPosition
                                    )
                                } else {
                                    it
                                }
                            },
                            // Remove all pawns belonging to this player
                            pawns = if (playerPosition != null) {
                                state.pawns.filterNot { it.playerPosition == playerPosition }
                            } else {
                                state.pawns
                            }
            )
        }
    }

    // =====================================================================
    // GAME START & COUNTDOWN
    // =====================================================================

    /**
     * Start countdown phase. Stores the data used to start the game once the countdown
     * finishes.
     */
    fun startCountdown(seconds: Int = 3, firstTurn: Int = 0, startedAt: Long = System.currentTimeMillis(), gameDuration: Int = 300) {
        // Always update pending data (even if already in countdown, timing may differ)
        pendingFirstTurn = firstTurn
        // Pending start data is overwritten on every call, even during a countdown. The latest
        // values therefore win when finishCountdown() runs.
        pendingStartedAt = startedAt
        pendingGameDuration = gameDuration

        // Only set COUNTDOWN phase if not already counting down (avoid resetting animation).
        if (_state.value.phase == GamePhase.COUNTDOWN) return

        // This is skipped when already in COUNTDOWN, so a repeated call does not restart
        // countdownSeconds.
        _state.update { it.copy(phase = GamePhase.COUNTDOWN, countdownSeconds = seconds) }
    }

    /** Finish countdown and start playing. */
    fun finishCountdown() {
        // Without an earlier startCountdown() or updatePendingGameData(), this starts with turn 0
        // and 300 seconds.
        startGame(pendingFirstTurn, pendingStartedAt, pendingGameDuration)
    }

    fun updatePendingGameData(firstTurn: Int, startedAt: Long, gameDuration: Int) {
        pendingFirstTurn = firstTurn
        pendingStartedAt = startedAt
        pendingGameDuration = gameDuration
    }

    fun startGame(firstTurn: Int, startedAt: Long = System.currentTimeMillis(), gameDuration: Int = 300) {
        // withActingSeat runs first so the canRollDice comparison below uses the seat that now
        // acts locally.
        _state.update { state ->
            var newState = withActingSeat(state, firstTurn)
            // Create initial pawns if not already created
            val pawns = if (newState.pawns.isEmpty()) {
                // Pawns are only created when none exist, so demo or restored pawns survive the
                // start.
                createInitialPawns(newState.players)
            } else {
                newState.pawns
            }
            newState.copy(
                            phase = GamePhase.PLAYING,
                            currentTurn = firstTurn,
                            pawns = pawns,
                            canRollDice = firstTurn == newState.localPlayerPosition,
                            turnStartedAt = System.currentTimeMillis(),
                            turnTimerSeconds = newState.turnTimerMax,
                            timerStarted = true,
                            gameTimerSeconds = gameDuration,
                            gameDuration = gameDuration,
                            countdownSeconds = 0
            )
        }
        val schemePawnsCount = getCurrentState().pawns.size
        Logger.debug("Game started, first turn: $firstTurn, duration: ${gameDuration}s, pawns: $schemePawnsCount")
    }

    fun setTurn(playerPosition: Int) {
        // A result still waiting for its animation belongs to the turn that ended; its rolling
        // dice stop with it.
        val hadPendingDice = pendingDiceJob?.isActive == true
        pendingDiceJob?.cancel()
        // Starting a turn wipes the dice value, the movable pawns and any running move animation.
        // timerStarted stays true once set, and becomes true whenever the phase is PLAYING.
        _state.update { state ->
            val actingState = withActingSeat(state, playerPosition)
            actingState.copy(
                            currentTurn = playerPosition,
                            canRollDice = playerPosition == actingState.localPlayerPosition,
                            movablePawns = emptyList(),
                            diceValue = 0,
                            isRolling = false,
                            turnTimerSeconds = actingState.turnTimerMax,
                            timerStarted = actingState.timerStarted || actingState.phase == GamePhase.PLAYING,
                            moveAnimationInProgress = false,
                            diceAnimation = if (hadPendingDice) null else actingState.diceAnimation
            )
        }
    }

    /** End the game. Without given rankings, the winner comes first, then players by score. */
    fun endGame(winner: Int, rankings: List<Int>) {
        _state.update { state ->
            val finalRankings =
                            if (rankings.isEmpty()) {
                                // Rankings are seat positions. The winner sorts first, then the
                                // rest by descending score. sortedWith is stable, so equal scores
                                // keep their list order. Example: winner 1, seat 0 with score 10,
                                // seat 2 with score 30 gives [1, 2, 0].
                                state.players
                                                .sortedWith(
                                                                compareByDescending<PlayerState> { it.position == winner }
                                                                                .thenByDescending { it.score }
                                                )
                                                .map { it.position }
                            } else {
                                rankings
                            }
            state.copy(
                            phase = GamePhase.FINISHED,
                            winner = winner,
                            rankings = finalRankings,
                            showResultsPopup = true
            )
        }
        Logger.debug("Game ended, winner: $winner, rankings: ${getCurrentState().rankings}")
    }

    fun setCanRollDice(enabled: Boolean) {
        _state.update { it.copy(canRollDice = enabled) }
    }

    // =====================================================================
    // CONNECTION QUALITY INDICATOR
    // =====================================================================

    fun setConnectionQuality(quality: ConnectionQuality) {
        _state.update { it.copy(connectionQuality = quality) }
    }

    fun setLatency(latencyMs: Long) {
        _state.update { it.copy(localLatency = latencyMs) }
    }

    fun setReconnecting(reconnecting: Boolean) {
        _state.update { it.copy(isReconnecting = reconnecting) }
    }

    fun selectPawn(pawnId: Int?) {
        _state.update { it.copy(selectedPawnId = pawnId) }
    }

    // Store a move to be applied once its animation completes
    fun setPendingMove(pawnId: Int, toPathIndex: Int, gridX: Int, gridY: Int) {
        // This is a single slot. A second call before completePendingMove() replaces the first
        // move, which is then never applied.
        pendingMoveData = PendingMove(pawnId, toPathIndex, gridX, gridY)
    }

    fun completePendingMove() {
        // Apply the pending move which was stored by setPendingMove
        pendingMoveData?.let { move ->
            completePawnMove(move.pawnId, move.toPathIndex, move.gridX, move.gridY)
        }
        // The slot is cleared even when completePawnMove returned early because the pawn was
        // already in place.
        pendingMoveData = null
    }

    // =====================================================================
    // PAWN MOVEMENT & CAPTURE
    // =====================================================================

    /**
     * -----------------------------------------------------------------------------------
     * COMPLETE PAWN MOVE (AFTER ANIMATION)
     * -----------------------------------------------------------------------------------
     * Early exit if the pawn is already in the target state.
     */
    fun completePawnMove(pawnId: Int, newPathIndex: Int, newGridX: Int, newGridY: Int) {
        // Path indexes 105, 205, 305 and 405 mark a pawn as home
        val isHomePath =
                        newPathIndex == 105 ||
                        newPathIndex == 205 ||
                        newPathIndex == 305 ||
                    newPathIndex == 405

        // Only path index -1 counts as base. Any other index, including the home indexes, sets
        // isKicked to false.
        val isInBase = newPathIndex == -1

        // Identical state check - if position and path are already correct, do nothing.
        val currentPawn = _state.value.getPawn(pawnId)
        // The check reads _state.value outside update(). When the pawn already matches, the method
        // returns before the update below, so animatingPawn, moveAnimationInProgress and
        // movablePawns are left as they were.
        if (currentPawn != null &&
                        currentPawn.pathIndex == newPathIndex &&
                        currentPawn.gridX == newGridX &&
                        currentPawn.gridY == newGridY &&
                        currentPawn.isHome == isHomePath
        ) {
            return
        }

        // Every completed move clears movablePawns and ends the move animation, whichever pawn
        // moved.
        _state.update { state ->
            state.copy(
                            pawns =
                                            state.pawns.map {
                                        // An unknown pawnId changes no pawn, but the flags below
                                        // are still cleared.
                                        if (it.id == pawnId) {
                                            it.copy(
                                                            pathIndex = newPathIndex,
                                                            isKicked = isInBase,
                                                            isHome = isHomePath,
                                                            gridX = newGridX,
                                                            gridY = newGridY
                                            )
                                        } else {
                                            it
                                        }
                                    },
                            movablePawns = emptyList(),
                            animatingPawn = null,
                            moveAnimationInProgress = false
            )
        }
    }

    /** Consumes and clears the pending kill data. */
    fun consumePendingKill(): PendingKill? {
        // The kill data is read and cleared in one call, so a second call returns null until a new
        // kill is set.
        val data = pendingKillData
        pendingKillData = null
        return data
    }

    fun hasPendingMove(): Boolean = pendingMoveData != null

    // Trigger kill effect at position
    fun triggerKillEffect(x: Float, y: Float, killedPawnId: Int, killerPlayerId: String) {
        _state.update {
            it.copy(
                            killEffect =
                                            KillEffect(
                                                            x = x,
                                                            y = y,
                                                            killedPawnId = killedPawnId,
                                                            killerPlayerId = killerPlayerId,
                                                            progress = 0f
                                            )
            )
        }
    }

    // Update kill effect animation
    fun updateKillEffect(progress: Float) {
        // This does nothing when no kill effect is active.
        _state.update { state ->
            state.copy(killEffect = state.killEffect?.copy(progress = progress))
        }
    }

    // Clear kill effect after animation
    fun clearKillEffect() {
        _state.update { it.copy(killEffect = null) }
    }

    // Get pawn by ID
    fun getPawn(pawnId: Int): PawnState? = _state.value.getPawn(pawnId)

    /** Send a pawn back to the start position of its color. */
    fun sendPawnToBase(pawnId: Int) {
        _state.update { state ->
            val pawn = state.getPawn(pawnId)
            if (pawn != null) {
                // Derive color name from the player, falling back to the seat position
                val player = state.getPlayerAtPosition(pawn.playerPosition)
                val colorName = player?.color?.name
                        ?: getColorByPosition(pawn.playerPosition, state.players.size)
                val startPos = getStartPosition(colorName)
                // pawnId % 4 is the pawn's index within its seat, from the id scheme seat * 4 +
                // index. Example: pawn 9 is index 1 of seat 2.
                val newPos = BoardConstants.backendPathToGrid(startPos, colorName, pawnId % 4)

                state.copy(
                                pawns =
                                                state.pawns.map {
                                            if (it.id == pawnId) {
                                                // The pawn is placed on its color's start path index
                                                // (0, 13, 26 or 39), not at -1, and is marked as not
                                                // kicked.
                                                it.copy(
                                                                pathIndex = startPos,
                                                                isKicked = false,
                                                                gridX = newPos.first,
                                                                gridY = newPos.second
                                                )
                                            } else { 
                                                it
                                            }
                                        }
                )
            } else {
                state
            }
        }
    }

    /**
     * Set a pending kill event. Returns false if this pawn's capture was already registered.
     */
    fun setPendingKill(
                    killedPawnId: Int,
                    killerPlayerId: String,
                    killX: Float,
                    killY: Float,
                    fromPathIndex: Int,
                    toPathIndex: Int,
                    killedPawnColor: String
    ): Boolean {
        // A rejected capture leaves any existing pending kill untouched.
        if (!captureDedupe.register(killedPawnId)) return false
        // This is a single slot, so an unconsumed earlier kill is overwritten.
        pendingKillData =
                        PendingKill(
                                        killedPawnId = killedPawnId,
                                        killerPlayerId = killerPlayerId,
                                        killPositionX = killX,
                                        killPositionY = killY,
                                        fromPathIndex = fromPathIndex,
                                        toPathIndex = toPathIndex,
                                        killedPawnColor = killedPawnColor
                        )
        return true
    }

    fun hasPendingKill(): Boolean = pendingKillData != null

    fun getPendingKilledPawnId(): Int? = pendingKillData?.killedPawnId

    fun isPendingKilledPawn(pawnId: Int): Boolean = pendingKillData?.killedPawnId == pawnId

    /**
     * Start pawn animation with path-based movement. Call this when a move is initiated.
     *
     * @param pawnId The pawn to animate
     * @param path The list of grid coordinates representing the full move path
     */
    fun startPawnAnimation(pawnId: Int, path: List<Pair<Float, Float>>) {
        // An empty path starts nothing, and the current selection stays.
        if (path.isEmpty()) return

        val startPos = path.first()
        val endPos = path.last()

        _state.update {
            // Starting a move clears the pawn selection and marks the move animation as running.
            it.copy(
                            animatingPawn =
                                            AnimatingPawn(
                                                            pawnId = pawnId,
                                                            fromGridX = startPos.first,
                                                            fromGridY = startPos.second,
                                                            toGridX = endPos.first,
                                                            toGridY = endPos.second,
                                                            progress = 0f,
                                                            path = path
                                            ),
                            moveAnimationInProgress = true,
                            selectedPawnId = null
            )
        }
    }

    // Update pawn animation progress
    fun updatePawnAnimation(progress: Float) {
        // This does nothing when no pawn is animating.
        _state.update { state ->
            state.copy(animatingPawn = state.animatingPawn?.copy(progress = progress))
        }
    }

    // Get player by ID
    fun getPlayer(playerId: String): PlayerState? = _state.value.getPlayer(playerId)

    // Get player at position
    fun getPlayerAtPosition(position: Int): PlayerState? =
                    _state.value.getPlayerAtPosition(position)

    // =====================================================================
    // TURN INDICATOR & TIMER
    // =====================================================================

    // Update turn timer (called every second)
    fun updateTurnTimer(secondsRemaining: Int) {
        // Negative values are clamped to 0.
        _state.update { it.copy(turnTimerSeconds = secondsRemaining.coerceAtLeast(0)) }
    }

    fun updateGameTimer(secondsRemaining: Int) {
        _state.update { it.copy(gameTimerSeconds = secondsRemaining) }
    }

    fun setTurnTimerMax(seconds: Int) {
        // The value is clamped to at least 1, so 0 becomes 1. turnTimerSeconds takes this value at
        // the next turn or reset.
        _state.update { it.copy(turnTimerMax = seconds.coerceAtLeast(1)) }
    }

    // Show turn skipped popup
    fun showTurnSkipped(playerName: String, livesRemaining: Int = 2) {
        _state.update { it.copy(showTurnSkipCinema = true) }
    }

    // =====================================================================
    // SCORE UPDATES
    // =====================================================================

    fun updatePlayerScore(playerId: String, newScore: Int) {
        _state.update { state ->
            state.copy(
                            players =
                                            state.players.map {
                                        if (it.id == playerId) it.copy(score = newScore) else it
                                    }
            )
        }
    }

    fun updatePlayerHearts(playerId: String, hearts: Int) {
        _state.update { state ->
            state.copy(
                            players =
                                            state.players.map {
                                        if (it.id == playerId) it.copy(hearts = hearts) else it
                                    }
            )
        }
    }

    fun updatePlayerConnection(playerId: String, isConnected: Boolean) {
        _state.update { state ->
            state.copy(
                            players =
                                            state.players.map {
                                        if (it.id == playerId) it.copy(isConnected = isConnected)
                                        else it
                                    }
            )
        }
    }

    // =====================================================================
    // POPUPS
    // =====================================================================

    fun showPopup(
                    type: PopupType,
                    message: String = "",
                    duration: Float = 2f,
                    data: Map<String, Any> = emptyMap()
    ) {
        // Ignore a popup of the same type as the one already shown
        val currentPopup = _state.value.activePopup

        // A popup of the same type is ignored even if its message or data differ. A different type
        // replaces the current popup.
        if (currentPopup != null && currentPopup.type == type) {
            return
        }

        _state.update {
            it.copy(activePopup = PopupState(type = type, message = message, duration = duration, progress = 0f, data = data))
        }
    }

    fun showHomeCelebration(points: Int, homeCount: Int = 1) {
    }

    fun showGameTie(message: String, rematchRoomId: String) {
        // The phase becomes FINISHED even when the popup was ignored because the same type was
        // already shown.
        showPopup(PopupType.GAME_TIE, message, duration = 5f, data = mapOf("rematchRoomId" to rematchRoomId))
        _state.update { it.copy(phase = GamePhase.FINISHED) }
    }

    fun showGameCancelled(message: String, refunded: Boolean) {
        // The phase becomes FINISHED even when the popup was ignored because the same type was
        // already shown.
        showPopup(PopupType.GAME_CANCELLED, message, duration = 5f, data = mapOf("refunded" to refunded))
        _state.update { it.copy(phase = GamePhase.FINISHED) }
    }

    fun clearDiceResult() {
        pendingDiceJob?.cancel()
        _state.update {
            it.copy(diceValue = 0, isRolling = false, movablePawns = emptyList(), diceAnimation = null)
        }
    }

    fun startDiceRoll() {
        // Record when the dice roll started for minimum animation duration
        diceRollStartTime = System.currentTimeMillis()
        _state.update {
            it.copy(
                            diceAnimation = DiceAnimation(true),
                            canRollDice = false // Disable rolling immediately
            )
        }
    }

    fun clearDiceAnimation() {
        _state.update {
            it.copy(diceAnimation = null)
        }
    }

    // =====================================================================
    // ERROR & LOADING
    // =====================================================================

    fun setError(error: String?) {
        _state.update { it.copy(errorMessage = error) }
    }

    fun setConnected(connected: Boolean) {
        // Connecting or disconnecting always ends the reconnecting state.
        _state.update { it.copy(isConnected = connected, isReconnecting = false) }
    }

    fun setAITurn(isAI: Boolean, aiColor: PlayerColor? = null) {
        _state.update { it.copy(isAITurn = isAI, aiColor = aiColor) }
    }

    fun setBoardLoaded(loaded: Boolean) {
        _state.update { it.copy(isBoardLoaded = loaded) }
    }

    // =====================================================================
    // GESTURE STATE
    // =====================================================================

    fun setMoveAnimationInProgress(inProgress: Boolean) {
        _state.update { it.copy(moveAnimationInProgress = inProgress) }
    }

    fun setNoValidMovesPending(pending: Boolean) {
        _state.update { it.copy(showNoValidMovesCinema = pending) }
    }

    fun showTripleSix() {
        setTripleSixPending(true)
    }

    fun showExtraMove() {
        setExtraTurnPending(true)
    }

    fun showNoValidMoves() {
        setNoValidMovesPending(true)
    }

    fun clearPopup() {
        _state.update { it.copy(activePopup = null) }
    }

    /** Show or hide the winner celebration. */
    fun showWinnerCelebration(show: Boolean) {
        _state.update { it.copy(showWinnerCelebration = show) }
    }

    /** Show or hide the final results popup. */
    fun showResultsPopup(show: Boolean) {
        _state.update { it.copy(showResultsPopup = show) }
    }

    /** Update the progress of the active popup. */
    fun updatePopupProgress(progress: Float) {
        _state.update { state ->
            state.copy(
                            activePopup = state.activePopup?.copy(progress = progress)
            )
        }
    }

    /** Update score popup progress. */
    fun updateScorePopup(progress: Float) {
        _state.update { state ->
            state.copy(
                            scorePopup = state.scorePopup?.copy(progress = progress)
            )
        }
    }

    /** Show a floating score popup at the given position. */
    fun showScorePopup(x: Float, y: Float, points: Int, playerId: String) {
        _state.update {
            it.copy(
                            scorePopup =
                                            ScorePopup(
                                                            gridX = x,
                                                            gridY = y,
                                                            points = points,
                                                            playerId = playerId,
                                                            progress = 0f
                                            )
            )
        }
    }

    /** Clear score popup after animation completes. */
    fun clearScorePopup() {
        _state.update { it.copy(scorePopup = null) }
    }

    /** Reset the turn timer to its max value and increment the timer reset counter. */
    fun incrementTimerResetCounter() {
        _state.update {
            // The counter changes on every reset, so observers can see a reset even when
            // turnTimerSeconds was already at max.
            it.copy(
                            turnTimerSeconds = it.turnTimerMax,
                            timerResetCounter = it.timerResetCounter + 1
            )
        }
    }

    // =====================================================================
    // SOUND & VIBRATION SETTINGS
    // =====================================================================

    /** Set sound enabled */
    fun setSoundEnabled(enabled: Boolean) {
        _state.update { it.copy(soundEnabled = enabled) }
    }

    /** Set vibration enabled */
    fun setVibrationEnabled(enabled: Boolean) {
        _state.update { it.copy(vibrationEnabled = enabled) }
    }

    // =====================================================================
    // EXIT DIALOG
    // =====================================================================

    /** Show/hide the exit confirmation dialog */
    fun showExitDialog(show: Boolean) {
        _state.update { it.copy(showExitDialog = show) }
    }

    /** Replaces the whole state with the given one (e.g. from a snapshot). */
    fun syncFullState(newState: GameState) {
        // Unlike restoreState, nothing is recomputed. Timer, dice permission and every other field
        // come from newState as given.
        _state.value = newState
    }

    /** Set the turn skipped pending flag. */
    fun setTurnSkippedPending(pending: Boolean) {
        _state.update { it.copy(showTurnSkipCinema = pending) }
    }

    /** Set triple six pending state. */
    fun setTripleSixPending(pending: Boolean) {
        _state.update { it.copy(showTripleSixCinema = pending) }
    }

    /** Set triple six display state. */
    fun setTripleSixDisplayActive(active: Boolean) {
        _state.update { it.copy(showTripleSixDisplay = active) }
    }

    /** Set the extra turn pending flag. */
    fun setExtraTurnPending(pending: Boolean) {
        _state.update { it.copy(showExtraMoveCinema = pending) }
    }

    /** Set timer started state. */
    fun setTimerStarted(started: Boolean) {
        _state.update { it.copy(timerStarted = started) }
    }

}
