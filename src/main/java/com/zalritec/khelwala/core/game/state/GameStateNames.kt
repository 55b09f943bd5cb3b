/*
 * Lets code that uses other names for the fields of GameState, PawnState, PlayerState and the
 * animation models build, copy and read them, while the models keep their declared fields. The
 * GameState.copy overload takes every declared field plus alias parameters, and an alias that is
 * given wins over its declared field: nullable aliases count as not given when null, while
 * selectedPawnId, errorMessage, aiColor and popup, whose values may themselves be null, count as
 * not given only when left at the private Unset marker. The read-only extension properties map
 * each alias back to the field it stands for, and the factory functions only reorder arguments for
 * the real constructors. LocalTurn and the GameStateManager extensions hold no state of their own;
 * they read and write the manager's state through its own calls under other names.
 */
package com.zalritec.khelwala.core.game.state

// GameState as its writers and readers name its fields (P2 §2E): GameStateManager copies it with these names,
// the renderers read them. Each name stands for the declared field beside it.

/** [GameState.copy] that also takes the other names of its fields. */
fun GameState.copy(
    roomId: String = this.roomId,
    gameId: String = this.gameId,
    mode: GameMode = this.mode,
    players: List<PlayerState> = this.players,
    localPlayerId: String = this.localPlayerId,
    localPlayerPosition: Int = this.localPlayerPosition,
    passAndPlay: Boolean = this.passAndPlay,
    viewPosition: Int = this.viewPosition,
    currentTurn: Int = this.currentTurn,
    diceValue: Int = this.diceValue,
    diceRolled: Boolean = this.diceRolled,
    canRollDice: Boolean = this.canRollDice,
    movablePawns: List<Int> = this.movablePawns,
    turnTimeRemaining: Int = this.turnTimeRemaining,
    gameTimeRemaining: Int = this.gameTimeRemaining,
    turnTimerMax: Int = this.turnTimerMax,
    gameTimerMax: Int = this.gameTimerMax,
    timerResetCounter: Int = this.timerResetCounter,
    timerStarted: Boolean = this.timerStarted,
    gameStartTime: Long = this.gameStartTime,
    phase: GamePhase = this.phase,
    countdown: Int = this.countdown,
    winner: Int? = this.winner,
    rankings: List<Int> = this.rankings,
    pawns: List<PawnState> = this.pawns,
    animatingPawn: AnimatingPawn? = this.animatingPawn,
    diceAnimation: DiceAnimation? = this.diceAnimation,
    killEffect: KillEffect? = this.killEffect,
    scorePopup: ScorePopup? = this.scorePopup,
    moveAnimationInProgress: Boolean = this.moveAnimationInProgress,
    activePopup: Any? = this.activePopup,
    tripleSixPending: Boolean = this.tripleSixPending,
    tripleSixDisplayActive: Boolean = this.tripleSixDisplayActive,
    extraTurnPending: Boolean = this.extraTurnPending,
    noValidMovesPending: Boolean = this.noValidMovesPending,
    turnSkippedPending: Boolean = this.turnSkippedPending,
    isAITurn: Boolean = this.isAITurn,
    aiPlayerColor: PlayerColor? = this.aiPlayerColor,
    isConnected: Boolean = this.isConnected,
    reconnecting: Boolean = this.reconnecting,
    connectionQuality: ConnectionQuality = this.connectionQuality,
    latencyMs: Long = this.latencyMs,
    boardLoaded: Boolean = this.boardLoaded,
    waitingForBoards: Boolean = this.waitingForBoards,
    allBoardsLoaded: Boolean = this.allBoardsLoaded,
    soundEnabled: Boolean = this.soundEnabled,
    vibrationEnabled: Boolean = this.vibrationEnabled,
    showExitDialog: Boolean = this.showExitDialog,
    showResultsPopup: Boolean = this.showResultsPopup,
    showWinnerCelebration: Boolean = this.showWinnerCelebration,
    selectedPawn: Int? = this.selectedPawn,
    error: String? = this.error,
    lastTouchTime: Long = this.lastTouchTime,
    isDiceRolling: Boolean = this.isDiceRolling,
    turnWarning: Boolean = this.turnWarning,
    tripleSixCount: Int = this.tripleSixCount,
    movingPawnId: Int? = this.movingPawnId,
    movePath: List<Pair<Int, Int>> = this.movePath,
    isFatalError: Boolean = this.isFatalError,
    exitConfirmed: Boolean = this.exitConfirmed,
    popupType: PopupType? = this.popupType,
    skippedPlayerName: String? = this.skippedPlayerName,
    remainingHearts: Int = this.remainingHearts,
    disconnectReason: String? = this.disconnectReason,
    tieMessage: String? = this.tieMessage,
    isRolling: Boolean? = null,
    gameMode: GameMode? = null,
    turnTimerSeconds: Int? = null,
    gameTimerSeconds: Int? = null,
    localLatency: Long? = null,
    isReconnecting: Boolean? = null,
    selectedPawnId: Any? = Unset,
    countdownSeconds: Int? = null,
    errorMessage: Any? = Unset,
    aiColor: Any? = Unset,
    isBoardLoaded: Boolean? = null,
    showTurnSkipCinema: Boolean? = null,
    showTripleSixCinema: Boolean? = null,
    showExtraMoveCinema: Boolean? = null,
    showNoValidMovesCinema: Boolean? = null,
    showTripleSixDisplay: Boolean? = null,
    turnStartedAt: Long? = null,
    gameDuration: Int? = null,
    turnTimerValue: Int? = null,
    eligiblePawnIds: List<Int>? = null,
    isExtraTurn: Boolean? = null,
    isNoMovesSkip: Boolean? = null,
    isAiTurn: Boolean? = null,
    gameStartedAt: Long? = null,
    allPawns: List<PawnState>? = null,
    /** Whose turn it is follows from currentTurn and the local seat; the value given is not kept. */
    @Suppress("UNUSED_PARAMETER") isMyTurn: Boolean? = null,
    gamePhase: GamePhase? = null,
    /** The shown popup, a [PopupState] or null, as the view model's reducers name [GameState.activePopup]. */
    popup: Any? = Unset,
): GameState = GameState(
    roomId = roomId,
    gameId = gameId,
    mode = if (gameMode != null) gameMode else mode,
    players = players,
    localPlayerId = localPlayerId,
    localPlayerPosition = localPlayerPosition,
    passAndPlay = passAndPlay,
    viewPosition = viewPosition,
    currentTurn = currentTurn,
    diceValue = diceValue,
    diceRolled = if (isRolling != null) isRolling else diceRolled,
    canRollDice = canRollDice,
    movablePawns = if (eligiblePawnIds != null) eligiblePawnIds else movablePawns,
    turnTimeRemaining = turnTimerSeconds ?: turnTimerValue ?: turnTimeRemaining,
    gameTimeRemaining = if (gameTimerSeconds != null) gameTimerSeconds else gameTimeRemaining,
    turnTimerMax = turnTimerMax,
    gameTimerMax = if (gameDuration != null) gameDuration else gameTimerMax,
    timerResetCounter = timerResetCounter,
    timerStarted = timerStarted,
    gameStartTime = turnStartedAt ?: gameStartedAt ?: gameStartTime,
    phase = gamePhase ?: phase,
    countdown = if (countdownSeconds != null) countdownSeconds else countdown,
    winner = winner,
    rankings = rankings,
    pawns = if (allPawns != null) allPawns else pawns,
    animatingPawn = animatingPawn,
    diceAnimation = diceAnimation,
    killEffect = killEffect,
    scorePopup = scorePopup,
    moveAnimationInProgress = moveAnimationInProgress,
    activePopup = if (popup !== Unset) popup as PopupState? else if (activePopup is String) popupType?.let { PopupState(it, activePopup) } else activePopup as PopupState?,
    tripleSixPending = if (showTripleSixCinema != null) showTripleSixCinema else tripleSixPending,
    tripleSixDisplayActive = if (showTripleSixDisplay != null) showTripleSixDisplay else tripleSixDisplayActive,
    extraTurnPending = showExtraMoveCinema ?: isExtraTurn ?: extraTurnPending,
    noValidMovesPending = showNoValidMovesCinema ?: isNoMovesSkip ?: noValidMovesPending,
    turnSkippedPending = if (showTurnSkipCinema != null) showTurnSkipCinema else turnSkippedPending,
    isAITurn = if (isAiTurn != null) isAiTurn else isAITurn,
    aiPlayerColor = if (aiColor !== Unset) aiColor as PlayerColor? else aiPlayerColor,
    isConnected = isConnected,
    reconnecting = if (isReconnecting != null) isReconnecting else reconnecting,
    connectionQuality = connectionQuality,
    latencyMs = if (localLatency != null) localLatency else latencyMs,
    boardLoaded = if (isBoardLoaded != null) isBoardLoaded else boardLoaded,
    waitingForBoards = waitingForBoards,
    allBoardsLoaded = allBoardsLoaded,
    soundEnabled = soundEnabled,
    vibrationEnabled = vibrationEnabled,
    showExitDialog = showExitDialog,
    showResultsPopup = showResultsPopup,
    showWinnerCelebration = showWinnerCelebration,
    selectedPawn = if (selectedPawnId !== Unset) selectedPawnId as Int? else selectedPawn,
    error = if (errorMessage !== Unset) errorMessage as String? else error,
    lastTouchTime = lastTouchTime,
    isDiceRolling = isDiceRolling,
    turnWarning = turnWarning,
    tripleSixCount = tripleSixCount,
    movingPawnId = movingPawnId,
    movePath = movePath,
    isFatalError = isFatalError,
    exitConfirmed = exitConfirmed,
    popupType = popupType,
    skippedPlayerName = skippedPlayerName,
    remainingHearts = remainingHearts,
    disconnectReason = disconnectReason,
    tieMessage = tieMessage,
)

/**
 * Reads the same field that copy(isRolling = ...) writes, so a value written under an alias reads
 * back unchanged under that alias.
 */
val GameState.isRolling: Boolean get() = diceRolled
val GameState.gameMode: GameMode get() = mode
/**
 * Two aliases write turnTimeRemaining, and copy checks turnTimerSeconds first. For example,
 * copy(turnTimerSeconds = 10, turnTimerValue = 20) stores 10, and this getter and turnTimerValue
 * then both read 10.
 */
val GameState.turnTimerSeconds: Int get() = turnTimeRemaining
val GameState.gameTimerSeconds: Int get() = gameTimeRemaining
val GameState.localLatency: Long get() = latencyMs
val GameState.isReconnecting: Boolean get() = reconnecting
/**
 * In copy, null is a real value for this alias. copy(selectedPawnId = null) clears selectedPawn,
 * because the not-given default is Unset, not null.
 */
val GameState.selectedPawnId: Int? get() = selectedPawn
val GameState.countdownSeconds: Int get() = countdown
/**
 * As with selectedPawnId, copy(errorMessage = null) clears error, and leaving the argument out
 * keeps it.
 */
val GameState.errorMessage: String? get() = error
/**
 * copy(aiColor = null) clears aiPlayerColor; only the Unset default leaves it as it was.
 */
val GameState.aiColor: PlayerColor? get() = aiPlayerColor
val GameState.isBoardLoaded: Boolean get() = boardLoaded
/**
 * The cinema flags are the pending flags under other names, so showing a cinema and its pending
 * state cannot disagree.
 */
val GameState.showTurnSkipCinema: Boolean get() = turnSkippedPending
val GameState.showTripleSixCinema: Boolean get() = tripleSixPending
/**
 * Shares extraTurnPending with isExtraTurn. In copy, showExtraMoveCinema is checked first, so
 * copy(showExtraMoveCinema = false, isExtraTurn = true) stores false.
 */
val GameState.showExtraMoveCinema: Boolean get() = extraTurnPending
/**
 * Shares noValidMovesPending with isNoMovesSkip, with the same order in copy:
 * showNoValidMovesCinema first, then isNoMovesSkip.
 */
val GameState.showNoValidMovesCinema: Boolean get() = noValidMovesPending
val GameState.showTripleSixDisplay: Boolean get() = tripleSixDisplayActive
/**
 * The turn start and the game start (gameStartedAt) are one field, gameStartTime. In copy,
 * turnStartedAt is checked before gameStartedAt, so copy(turnStartedAt = 5, gameStartedAt = 9)
 * stores 5.
 */
val GameState.turnStartedAt: Long get() = gameStartTime
/**
 * Reads the timer's maximum (gameTimerMax), not the time left (gameTimeRemaining);
 * copy(gameDuration = ...) writes the same maximum.
 */
val GameState.gameDuration: Int get() = gameTimerMax

/** An alias argument not given. */
private object Unset
/**
 * The third name for turnTimeRemaining; in copy it is used only when turnTimerSeconds is null.
 */
val GameState.turnTimerValue: Int get() = turnTimeRemaining
/**
 * copy(eligiblePawnIds = ...) replaces movablePawns whole; null keeps the current list.
 */
val GameState.eligiblePawnIds: List<Int> get() = movablePawns
val GameState.isExtraTurn: Boolean get() = extraTurnPending
val GameState.isNoMovesSkip: Boolean get() = noValidMovesPending
val GameState.gameStartedAt: Long get() = gameStartTime
/**
 * copy(allPawns = ...) replaces the whole pawns list rather than merging into it.
 */
val GameState.allPawns: List<PawnState> get() = pawns

// The other models under the names GameStateManager, GameWebSocket and GameViewModel give their fields.

/** A pawn, with [isKicked] for [PawnState.isInBase]. */
fun PawnState(isKicked: Boolean, id: Int, playerId: String, playerPosition: Int, pathIndex: Int, isHome: Boolean, gridX: Int, gridY: Int) =
    PawnState(id, playerId, playerPosition, pathIndex, isKicked, isHome, gridX, gridY)

/**
 * isKicked defaults to isInBase and goes into the fifth constructor argument, the same slot the
 * PawnState factory above fills. The two stay consistent as long as they share that argument
 * order.
 */
fun PawnState.copy(
    id: Int = this.id, playerId: String = this.playerId, playerPosition: Int = this.playerPosition, pathIndex: Int = this.pathIndex,
    isKicked: Boolean = this.isInBase, isHome: Boolean = this.isHome, gridX: Int = this.gridX, gridY: Int = this.gridY,
) = PawnState(id, playerId, playerPosition, pathIndex, isKicked, isHome, gridX, gridY)

/**
 * Read-only, so a pawn is sent back to base only through copy(isKicked = true) or the factory.
 */
val PawnState.isKicked: Boolean get() = isInBase

/** A player, with [skips] for the hearts left, [isJoined] for [PlayerState.isReady] and [isBot] for [PlayerState.isAI]. */
fun PlayerState(
    skips: Int, id: String, name: String, avatar: String?, position: Int, color: PlayerColor, score: Int = 0,
    isConnected: Boolean = true, isJoined: Boolean = false, isEliminated: Boolean = false, finishPosition: Int? = null, isBot: Boolean = false,
) = PlayerState(id, name, avatar, position, color, score, skips, isConnected, isJoined, isEliminated, finishPosition, isBot)

/**
 * Sets only heartsRemaining through copy(heartsRemaining = ...); every other field of the player
 * keeps its value.
 */
fun PlayerState.copy(hearts: Int) = copy(heartsRemaining = hearts)

/**
 * The same count that the PlayerState factory takes as skips.
 */
val PlayerState.hearts: Int get() = heartsRemaining

/** A pawn's move, with its ends in grid coordinates. */
fun AnimatingPawn(path: List<Pair<Float, Float>> = emptyList(), pawnId: Int, fromGridX: Float, fromGridY: Float, toGridX: Float, toGridY: Float, progress: Float = 0f) =
    AnimatingPawn(pawnId, fromGridX, fromGridY, toGridX, toGridY, progress, path)

/** A score popup at the grid cell ([gridX], [gridY]). */
fun ScorePopup(points: Int, gridX: Float, gridY: Float, playerId: String, progress: Float = 0f) = ScorePopup(gridX, gridY, points, playerId, progress)

/** A kill burst at the grid cell [position]; the killer's pawn is not drawn. */
@Suppress("UNUSED_PARAMETER")
fun KillEffect(killedPawnId: Int, killerPawnId: Int, position: Pair<Int, Int>, killerPlayerId: String) =
    KillEffect(position.first.toFloat(), position.second.toFloat(), killedPawnId, killerPlayerId)

/** The manager's state flow, under GameViewModel's name for it. */
val GameStateManager.stateFlow get() = state

/** The local turn, as GameViewModel hands it on after a roll with no move. */
val GameStateManager.session: LocalTurn get() = LocalTurn(this)

/**
 * Made anew on each read of GameStateManager.session, so no turn data is carried between calls.
 */
class LocalTurn(private val manager: GameStateManager) {
    /** The turn goes to the next seat still in the game. */
    fun advanceTurn() {
        // Reads the state when the call is made, so the next seat follows the latest currentTurn.
        val state = manager.getCurrentState()
        // Eliminated players are dropped, and sorting orders the seats by position whatever the
        // order of the players list.
        val seats = state.players.filter { !it.isEliminated }.map { it.position }.sorted()
        // Picks the lowest seat above currentTurn and wraps to the lowest seat when none is above.
        // For example, with seats [0, 2, 3], a currentTurn of 0 gives 2 and a currentTurn of 3
        // gives 0. When every player is eliminated, it returns without changing the turn, and a
        // lone seat left in the game passes the turn to itself.
        val next = seats.firstOrNull { it > state.currentTurn } ?: seats.firstOrNull() ?: return
        // Only a position taken from the remaining seats reaches setTurn.
        manager.setTurn(next)
    }
}

/** The current state, as GameWebSocket, LudoGame and their helpers read it. */
val GameStateManager.currentState: GameState get() = getCurrentState()

/** [GameStateManager.completePawnMove] under GameWebSocket's names: pawn [pawnIndex] ends on [position] at ([gridX], [gridY]). */
fun GameStateManager.completePawnMove(pawnIndex: Int, position: Int, gridX: Int, gridY: Int) =
    completePawnMove(pawnIndex, position, gridX, gridY)

/** [GameStateManager.setPendingMove] under GameWebSocket's names. */
fun GameStateManager.setPendingMove(pawnIndex: Int, toPosition: Int, targetGridX: Int, targetGridY: Int) =
    setPendingMove(pawnIndex, toPosition, targetGridX, targetGridY)

/** [GameStateManager.setPendingKill] under GameWebSocket's names, the kill's cell in grid coordinates. */
fun GameStateManager.setPendingKill(
    killedFlatIndex: Int, killerPlayerId: String, killPositionEnumX: Int, killPositionEnumY: Int,
    fromPosition: Int, toPosition: Int, killedPlayerColor: String,
): Boolean = setPendingKill(killedFlatIndex, killerPlayerId, killPositionEnumX.toFloat(), killPositionEnumY.toFloat(), fromPosition, toPosition, killedPlayerColor)

/** [GameViewModel.onPawnKilled] with the kill's cell as GameWebSocket holds it. */
fun GameViewModel.onPawnKilled(pawnId: Int, killerId: Int, killPosition: Pair<Float, Float>, killerPlayerId: String) =
    onPawnKilled(pawnId, killerId, Pair(killPosition.first.toInt(), killPosition.second.toInt()), killerPlayerId)

/** The timer sync callback, set as LudoGame sets it. */
fun GameStateManager.setOnTimerSync(callback: (Any?, Any?) -> Unit) {
    // The callback is wrapped so the manager calls it with its two values unchanged, in the order
    // remaining, then total.
    onTimerSync = { remaining, total -> callback(remaining, total) }
}
