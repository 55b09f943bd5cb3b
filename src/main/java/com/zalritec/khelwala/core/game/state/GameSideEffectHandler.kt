/*
 * Collects side effects from an Orbit container on a main-thread coroutine scope and routes each
 * one to a FeedbackManager, to optional UI callbacks, or only to the debug log. Callers must call
 * start() to begin collecting and dispose() to end it. dispose() cancels the scope and never
 * rebuilds it, so a later start() only resets the flag; its launched collector is cancelled at
 * once and never receives effects. Every callback and the feedback manager are nullable, and a
 * missing one turns its branch into a log-only step.
 */
package com.zalritec.khelwala.core.game.state

import game.feedback.FeedbackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import org.orbitmvi.orbit.ContainerHost

/**
 * Handles game side effects for clock ticking, error feedback, UI callbacks and logging.
 * 
 * This class bridges Orbit MVI side effects with the FeedbackManager.
 */
class GameSideEffectHandler(
    private val feedbackManager: FeedbackManager?,
    private val containerHost: ContainerHost<*, GameSideEffect>,
    private val onNavigateBack: (() -> Unit)? = null,
    private val onShowError: ((String) -> Unit)? = null,
    private val onGameEnded: ((winner: Int, rankings: List<Int>) -> Unit)? = null
) {
    
    /**
     * The main dispatcher means the callbacks and FeedbackManager calls run on the main thread.
     * The SupervisorJob is the parent that dispose() cancels to stop the collector.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    
    /**
     * Guards start() so a second call cannot launch another collector, which would handle every
     * effect twice.
     */
    private var isRunning = false
    
    /**
     * Start collecting side effects from the Orbit container.
     */
    fun start() {
        if (isRunning) return
        isRunning = true
        
        scope.launch {
            // collectLatest would cancel a handler still running when a newer effect arrives.
            // handleSideEffect does not suspend, so each effect is still handled to completion, in
            // the order it was emitted.
            containerHost.container.sideEffectFlow.collectLatest { effect ->
                handleSideEffect(effect)
            }
        }
        
        Logger.debug("GameSideEffectHandler started")
    }
    
    /**
     * Stop collecting side effects and clean up.
     */
    fun dispose() {
        // Clearing the flag does not stop collection; the scope cancel on the next line does.
        isRunning = false
        scope.cancel()
        Logger.debug("GameSideEffectHandler disposed")
    }
    
    /**
     * Handle a single side effect.
     */
    private fun handleSideEffect(effect: GameSideEffect) {
        // Each effect is logged by its class name before dispatch, so every effect shows up in the
        // log, including those whose branch does nothing else.
        Logger.debug("Handling side effect: ${effect::class.simpleName}")
        
        when (effect) {
            // ==================== Feedback (Audio/Haptic) ====================
            // Audio and haptic are handled in LudoGame
            // These cases are kept for logging purposes only
            is GameSideEffect.PlayDiceSound -> {
                // The sound and vibration branches only log, because these effects are played
                // elsewhere.
                Logger.debug("PlayDiceSound (handled by LudoGame)")
            }
            
            is GameSideEffect.PlayMoveSound -> {
                Logger.debug("PlayMoveSound (handled by LudoGame)")
            }
            
            is GameSideEffect.PlayKillSound -> {
                Logger.debug("PlayKillSound (handled by LudoGame)")
            }
            
            is GameSideEffect.PlayHomeSound -> {
                Logger.debug("PlayHomeSound (handled by LudoGame)")
            }
            
            is GameSideEffect.PlayWinSound -> {
                Logger.debug("PlayWinSound (handled by LudoGame)")
            }
            
            is GameSideEffect.PlayLoseSound -> {
                Logger.debug("PlayLoseSound (handled by LudoGame)")
            }
            
            // ==================== Clock Ticking ====================
            is GameSideEffect.StartClockTick -> {
                // With a null feedbackManager the safe call skips the tick, so only the log line
                // remains.
                feedbackManager?.startClockTick()
                Logger.debug("StartClockTick")
            }
            
            is GameSideEffect.StopClockTick -> {
                // The tick is stopped by resetting the feedback manager's sound bank.
                feedbackManager?.resetSoundBank()
                Logger.debug("StopClockTick")
            }
            
            // ==================== Haptic Effects ====================
            is GameSideEffect.VibrateLight -> {
                Logger.debug("VibrateLight (handled by LudoGame)")
            }
            
            is GameSideEffect.VibrateMedium -> {
                Logger.debug("VibrateMedium (handled by LudoGame)")
            }
            
            is GameSideEffect.VibrateHeavy -> {
                Logger.debug("VibrateHeavy (handled by LudoGame)")
            }
            
            // ==================== Game Events (for logging) ====================
            is GameSideEffect.DiceRolled -> {
                // The game-event branches from here down to TripleSix only write to the log, with
                // the fields each effect carries.
                Logger.debug("Dice rolled: ${effect.value}")
            }
            
            is GameSideEffect.TurnChanged -> {
                Logger.debug(
                    "Turn changed to player ${effect.playerPosition}, isMyTurn=${effect.isMyTurn}"
                )
            }
            
            is GameSideEffect.CountdownTick -> {
                Logger.debug("Countdown: ${effect.value}")
            }
            
            is GameSideEffect.GameStarted -> {
                Logger.debug("Game started")
            }
            
            is GameSideEffect.GameEnded -> {
                // The winner and rankings go to the callback unchanged, and the callback runs
                // before the log line. With no onGameEnded set, the end of a game is only logged.
                onGameEnded?.invoke(effect.winner, effect.rankings)
                Logger.debug("Game ended - winner: ${effect.winner}")
            }
            
            is GameSideEffect.PawnMoved -> {
                Logger.debug("Pawn ${effect.pawnId} moved to ${effect.newPosition}")
            }
            
            is GameSideEffect.PawnKilled -> {
                Logger.debug("Pawn ${effect.killedPawnId} killed by pawn ${effect.killerPawnId}")
            }
            
            is GameSideEffect.PawnReachedHome -> {
                Logger.debug("Pawn ${effect.pawnId} reached home (+${effect.points} points)")
            }
            
            is GameSideEffect.TurnSkipped -> {
                Logger.debug("Turn skipped")
            }
            
            is GameSideEffect.ExtraTurn -> {
                Logger.debug("Extra turn granted")
            }
            
            is GameSideEffect.TripleSix -> {
                Logger.debug("Triple six - turn lost")
            }
            
            // ==================== Player Events ====================
            is GameSideEffect.PlayerJoined -> {
                Logger.debug("Player joined: ${effect.playerName}")
            }
            
            is GameSideEffect.PlayerLeft -> {
                Logger.debug("Player left: ${effect.playerId}")
            }
            
            is GameSideEffect.PlayerEliminated -> {
                Logger.debug("Player eliminated: ${effect.playerId} at position ${effect.position}")
            }
            
            is GameSideEffect.PlayerReconnected -> {
                Logger.debug("Player reconnected: ${effect.playerId}")
            }
            
            is GameSideEffect.PlayerDisconnected -> {
                Logger.debug("Player disconnected: ${effect.playerId}")
            }
            
            // ==================== Connection Events ====================
            is GameSideEffect.Connected -> {
                Logger.debug("Connected to game server")
            }
            
            is GameSideEffect.Disconnected -> {
                // This is the one branch that logs at warn level; the other connection events log
                // at debug.
                Logger.warn("Disconnected from game server")
            }
            
            is GameSideEffect.Reconnecting -> {
                Logger.debug("Reconnecting to game server...")
            }
            
            // ==================== UI Actions ====================
            is GameSideEffect.ShowPopup -> {
                Logger.debug("Show popup: ${effect.type} - ${effect.message}")
            }
            
            is GameSideEffect.HidePopup -> {
                Logger.debug("Hide popup")
            }
            
            is GameSideEffect.ShowResults -> {
                Logger.debug("Show results")
            }
            
            is GameSideEffect.ShowError -> {
                // Error feedback plays first, then the message reaches the UI callback, then it is
                // logged at error level. Any of the first two steps is skipped when its dependency
                // is null.
                feedbackManager?.onError()
                onShowError?.invoke(effect.message)
                Logger.error("Game error: ${effect.message}")
            }
            
            is GameSideEffect.NavigateBack -> {
                // Navigation depends on onNavigateBack being supplied; without it the request is
                // only logged.
                onNavigateBack?.invoke()
                Logger.debug("Navigate back requested")
            }
            
            is GameSideEffect.ShowExitConfirmation -> {
                Logger.debug("Show exit confirmation")
            }
            
            // ==================== Scoring ====================
            is GameSideEffect.ScoreUpdated -> {
                // The log shows the new total and its delta. For example, newScore 12 with delta 3
                // logs "now has 12 (+3)".
                Logger.debug("Score updated: ${effect.playerId} now has ${effect.newScore} (+${effect.delta})")
            }
            
            // ==================== Player Actions ====================
            is GameSideEffect.SendDiceRoll -> {
                // Player-action effects only log here, since the request itself goes out through
                // Orbit.
                Logger.debug("Dice roll requested via Orbit")
            }
            
            is GameSideEffect.SendPawnSelect -> {
                Logger.debug("Pawn ${effect.pawnId} select requested via Orbit")
            }
            
            // ==================== Game End Events ====================
            is GameSideEffect.GameCancelled -> {
                Logger.debug("Game cancelled: ${effect.message}")
                // A cancelled game reuses the error callback to show its message, then navigates
                // back. Showing the message first keeps it from being lost when the screen leaves.
                onShowError?.invoke(effect.message)
                onNavigateBack?.invoke()
            }
            
            is GameSideEffect.GameTied -> {
                // A tie is only logged; unlike GameEnded, it calls no callback.
                Logger.debug("Game tied")
            }
        }
    }
}
