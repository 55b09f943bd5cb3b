package app.game.screen

import com.zalritec.khelwala.core.game.state.ConnectionQuality
import com.zalritec.khelwala.core.game.state.DiceAnimation
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import com.zalritec.khelwala.core.game.state.PlayerState

// The shared game state (the HUD's, the dice's and the dialogs' model) under the names SnakesStateMapper fills it by.

/** A seat of the HUD: [remainingTokens] are its missed turns left, [rank] its place once the game is over. */
internal fun PlayerState(
    playerId: String, displayName: String, avatar: String?, position: Int, color: PlayerColor, score: Int, remainingTokens: Int,
    isAlive: Boolean, isConnected: Boolean, isDisconnected: Boolean, rank: Int?, isBot: Boolean,
) = PlayerState(
    id = playerId, name = displayName, avatar = avatar, position = position, color = color, score = score,
    heartsRemaining = remainingTokens, isConnected = isConnected && !isDisconnected, isReady = true,
    isEliminated = !isAlive || isDisconnected, finishPosition = rank, isAI = isBot,
)

/**
 * The board as the HUD shows it: [currentTurnIndex] is the seat this device plays now (its turn when it is
 * [currentPosition]'s), [localPosition] the seat the HUD is laid out from in pass and play.
 */
internal fun GameState(
    mode: GameMode, players: List<PlayerState>, currentTurnId: String, currentTurnIndex: Int, isPassAndPlay: Boolean,
    localPosition: Int, currentPosition: Int, diceValue: Int, isTokenMoving: Boolean, canAct: Boolean,
    turnTimeLeftSeconds: Int, turnDurationSeconds: Int, turnAnimationLock: Int, canSendAction: Boolean, phase: GamePhase,
    countdownSeconds: Int, winnerId: Int?, finishOrder: List<Int>, currentDice: DiceAnimation, isTurnProcessing: Boolean,
    isComputerTurn: Boolean, computerColor: PlayerColor?, isConnected: Boolean, isDisconnected: Boolean,
    connectionQuality: ConnectionQuality, lastPingMs: Long, isNetworkDegraded: Boolean, isSpectator: Boolean,
) = GameState(
    mode = mode, players = players, localPlayerId = currentTurnId, localPlayerPosition = currentTurnIndex,
    passAndPlay = isPassAndPlay, viewPosition = localPosition, currentTurn = currentPosition, diceValue = diceValue,
    diceRolled = isTokenMoving, canRollDice = canAct, turnTimeRemaining = turnTimeLeftSeconds,
    turnTimerMax = turnDurationSeconds, timerResetCounter = turnAnimationLock, timerStarted = canSendAction,
    phase = phase, countdown = countdownSeconds, winner = winnerId, rankings = finishOrder, diceAnimation = currentDice,
    isDiceRolling = currentDice.isRolling, moveAnimationInProgress = isTurnProcessing, isAITurn = isComputerTurn,
    aiPlayerColor = computerColor, isConnected = isConnected, reconnecting = isDisconnected || isNetworkDegraded,
    connectionQuality = connectionQuality, latencyMs = lastPingMs,
)
