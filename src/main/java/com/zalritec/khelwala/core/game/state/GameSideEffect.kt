package com.zalritec.khelwala.core.game.state

/**
 * One-time events emitted alongside game state changes.
 *
 * They drive sounds, haptics, navigation, and popup show/hide.
 */
sealed class GameSideEffect {

    // ── Dice & Movement ──────────────────────────────────────────

    /** A dice roll completed with [value]. */
    data class DiceRolled(val value: Int) : GameSideEffect()

    /** Three sixes in a row. */
    data object TripleSix : GameSideEffect()

    /** Platform: send a dice roll. */
    data object SendDiceRoll : GameSideEffect()

    // ── Turns ────────────────────────────────────────────────────

    /** It is now [playerPosition]'s turn. [isMyTurn] tells if it's local player. */
    data class TurnChanged(val playerPosition: Int, val isMyTurn: Boolean) : GameSideEffect()

    /** Current player's turn was skipped. */
    data object TurnSkipped : GameSideEffect()

    /** Current player gets another turn. */
    data object ExtraTurn : GameSideEffect()

    // ── Pawns ────────────────────────────────────────────────────

    /** A pawn moved. Carries pawnId and new position. */
    data class PawnMoved(val pawnId: Int, val newPosition: Int) : GameSideEffect()

    /** A pawn was captured by an opponent. */
    data class PawnKilled(val killedPawnId: Int, val killerPawnId: Int) : GameSideEffect()

    /** A pawn reached home (finished). */
    data class PawnReachedHome(val pawnId: Int, val points: Int) : GameSideEffect()

    /** Platform: send pawn selection message. */
    data class SendPawnSelect(val pawnId: Int) : GameSideEffect()

    // ── Sounds ───────────────────────────────────────────────────

    data object PlayDiceSound : GameSideEffect()
    /**
     * Sound cues carry no data. Each is a singleton data object, so repeated emissions compare
     * equal and the collector picks the clip by type alone.
     */
    data object PlayMoveSound : GameSideEffect()
    data object PlayKillSound : GameSideEffect()
    data object PlayHomeSound : GameSideEffect()
    /**
     * This is a separate type from PawnReachedHome, so a collector handling one of them does not
     * also receive the other.
     */
    data object PlayWinSound : GameSideEffect()
    /**
     * Win and lose are separate objects rather than one flag, so each outcome matches its own
     * branch in a `when` over this sealed class.
     */
    data object PlayLoseSound : GameSideEffect()

    // ── Haptics ──────────────────────────────────────────────────

    data object VibrateLight : GameSideEffect()
    /**
     * There are three fixed strengths, with no duration or pattern attached. How each strength
     * maps to the device vibrator is left to the platform collector.
     */
    data object VibrateMedium : GameSideEffect()
    /**
     * Like the sound cues, this is a separate type from the state events such as PawnKilled. A
     * collector that vibrates on this object reacts only when it is emitted, not on the state
     * event itself.
     */
    data object VibrateHeavy : GameSideEffect()

    // ── Disconnect / Reconnect ───────────────────────────────────

    /** A player disconnected. */
    data class PlayerDisconnected(val playerId: String) : GameSideEffect()

    /** A player reconnected. */
    data class PlayerReconnected(val playerId: String) : GameSideEffect()

    /** The countdown tick value. */
    data class CountdownTick(val value: Int) : GameSideEffect()

    /** The game was cancelled with [message]. */
    data class GameCancelled(val message: String) : GameSideEffect()

    // ── Connectivity ─────────────────────────────────────────────

    /** Connected to remote. */
    data object Connected : GameSideEffect()

    /** Disconnected from remote. */
    data object Disconnected : GameSideEffect()

    /** Reconnecting to remote. */
    data object Reconnecting : GameSideEffect()

    /** Remote player joined. */
    data class PlayerJoined(val playerId: String, val playerName: String) : GameSideEffect()

    /** Remote player left. */
    data class PlayerLeft(val playerId: String) : GameSideEffect()

    // ── Popups ───────────────────────────────────────────────────

    /** Show a popup. */
    data class ShowPopup(val type: PopupType, val message: String = "") : GameSideEffect()

    /** Hide any visible overlay popup. */
    data object HidePopup : GameSideEffect()

    /** Show error message to the user. */
    data class ShowError(val message: String) : GameSideEffect()

    /** Show exit confirmation. */
    data object ShowExitConfirmation : GameSideEffect()

    /** Navigate back to previous screen. */
    data object NavigateBack : GameSideEffect()

    // ── Score ─────────────────────────────────────────────────────

    /** Score changed for a player by [delta]. */
    data class ScoreUpdated(val playerId: String, val newScore: Int, val delta: Int) : GameSideEffect()

    // ── Clock ─────────────────────────────────────────────────────

    /** Platform should start the clock tick timer. */
    data object StartClockTick : GameSideEffect()

    /** Platform should stop the clock tick timer. */
    data object StopClockTick : GameSideEffect()

    // ── Game lifecycle ────────────────────────────────────────────

    /** Game has ended. [winner] is the winning player position. */
    data class GameEnded(val winner: Int, val rankings: List<Int>) : GameSideEffect()

    /** Game tied. */
    data object GameTied : GameSideEffect()

    /** A player was eliminated. */
    data class PlayerEliminated(val playerId: String, val position: Int) : GameSideEffect()

    /** Navigate to game results screen. */
    data object ShowResults : GameSideEffect()

    /** Game started. */
    data object GameStarted : GameSideEffect()
}
