/*
 * Holds one immutable snapshot of a board game session: room, players and seats, dice, timers,
 * phase, pawns, animations, popups, connection and settings. Lookups by id, seat and grid cell use
 * maps that are built lazily on an instance's first read and then reused. Because copy creates a
 * new instance, every changed state rebuilds its own maps rather than reading stale ones. Turn,
 * dice and view flags are recomputed from the fields on every read, so they always reflect the
 * current values.
 */
package com.zalritec.khelwala.core.game.state

import androidx.compose.runtime.Stable

// ═══════════════════════════════════════════════════════════════════════════
// GameState - Single source of truth for game
// ═══════════════════════════════════════════════════════════════════════════

@Stable
data class GameState(
    val roomId: String = "",
    val gameId: String = "",
    val mode: GameMode = GameMode.TWO_PLAYER,
    val players: List<PlayerState> = emptyList(),
    val localPlayerId: String = "",
    val localPlayerPosition: Int = -1,          // local player's seat (0-3), -1 when unknown
    val passAndPlay: Boolean = false,
    val viewPosition: Int = -1,                 // which player's board to render (-1 = local player's)
    val currentTurn: Int = 0,
    val diceValue: Int = 0,
    val diceRolled: Boolean = false,
    val canRollDice: Boolean = false,
    val movablePawns: List<Int> = emptyList(),
    val turnTimeRemaining: Int = 7,
    val gameTimeRemaining: Int = 0,
    val turnTimerMax: Int = 7,
    val gameTimerMax: Int = 300,
    val timerResetCounter: Int = 0,
    val timerStarted: Boolean = false,
    val gameStartTime: Long = 0,
    val phase: GamePhase = GamePhase.WAITING,
    val countdown: Int = 0,
    val winner: Int? = null,
    val rankings: List<Int> = emptyList(),      // Final rankings: list of player positions
    val pawns: List<PawnState> = emptyList(),
    val animatingPawn: AnimatingPawn? = null,
    val diceAnimation: DiceAnimation? = null,
    val killEffect: KillEffect? = null,
    val scorePopup: ScorePopup? = null,
    val moveAnimationInProgress: Boolean = false, // Prevents dice rolls while set
    val activePopup: PopupState? = null,
    // Pending events
    val tripleSixPending: Boolean = false,
    val tripleSixDisplayActive: Boolean = false,
    val extraTurnPending: Boolean = false,
    val noValidMovesPending: Boolean = false,
    val turnSkippedPending: Boolean = false,
    // AI player tracking
    val isAITurn: Boolean = false,
    val aiPlayerColor: PlayerColor? = null,
    val isConnected: Boolean = false,
    val reconnecting: Boolean = false,
    val connectionQuality: ConnectionQuality = ConnectionQuality.GOOD,
    val latencyMs: Long = 0L,
    val boardLoaded: Boolean = false,
    val waitingForBoards: Boolean = false,
    val allBoardsLoaded: Boolean = false,

    val soundEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true,
    val showExitDialog: Boolean = false,
    val showResultsPopup: Boolean = false,
    val showWinnerCelebration: Boolean = false,
    val selectedPawn: Int? = null,
    val error: String? = null,
    val lastTouchTime: Long = 0,
    // What GameViewModel keeps of the turn and its popups besides the fields above.
    val isDiceRolling: Boolean = false,
    val turnWarning: Boolean = false,
    val tripleSixCount: Int = 0,
    val movingPawnId: Int? = null,
    val movePath: List<Pair<Int, Int>> = emptyList(),
    val isFatalError: Boolean = false,
    val exitConfirmed: Boolean = false,
    val popupType: PopupType? = null,
    val skippedPlayerName: String? = null,
    val remainingHearts: Int = 3,
    val disconnectReason: String? = null,
    val tieMessage: String? = null,
) {
    // Type-safe lookups using maps instead of linear searches
    fun getPawn(pawnId: Int): PawnState? = pawnById[pawnId]
    // Returns null for an unknown id; if two players share an id, associateBy keeps the last one
    // in players.
    fun getPlayer(playerId: String): PlayerState? = playerById[playerId]
    // Seats come from each player's position field, not their index in players, so an empty seat
    // or -1 gives null.
    fun getPlayerAtPosition(position: Int): PlayerState? = playerByPosition[position]

    // Pawns in one cell come back in their order within pawns; a cell whose only pawn is the
    // animating one returns an empty list.
    fun getPawnsAt(gridX: Int, gridY: Int): List<PawnState> =
        pawnsByGridPosition[gridX to gridY] ?: emptyList()

    // Map lookups instead of list iteration
    val pawnById: Map<Int, PawnState> by lazy(LazyThreadSafetyMode.PUBLICATION) { pawns.associateBy { it.id } }
    // PUBLICATION mode lets concurrent first readers each run the initializer, but all of them
    // then see the first value that was stored; the initializers have no side effects, so a repeat
    // only costs time.
    val playerById: Map<String, PlayerState> by lazy(LazyThreadSafetyMode.PUBLICATION) { players.associateBy { it.id } }
    val playerByPosition: Map<Int, PlayerState> by lazy(LazyThreadSafetyMode.PUBLICATION) { players.associateBy { it.position } }
    // For example, with pawns 1 and 5 both at (6, 2) and pawn 5 animating, getPawnsAt(6, 2) yields
    // only pawn 1, so the moving pawn is not also drawn in its old cell.
    val pawnsByGridPosition: Map<Pair<Int, Int>, List<PawnState>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // Exclude the pawn that is animating
        pawns.filter { pawn ->
            animatingPawn?.pawnId != pawn.id
        }.groupBy { it.gridX to it.gridY }
    }

    // Pawn lookups
    val movablePawnSet: Set<Int> by lazy(LazyThreadSafetyMode.PUBLICATION) { movablePawns.toSet() }
    // Filters by localPlayerId rather than layoutPlayerId, so changing viewPosition in
    // pass-and-play does not change this list.
    val localPlayerPawns: List<PawnState> by lazy(LazyThreadSafetyMode.PUBLICATION) { pawns.filter { it.playerId == localPlayerId } }
    // The key is nullable because playerPosition is, so pawns with no seat are grouped under null.
    val pawnsByPlayerPosition: Map<Int?, List<PawnState>> by lazy(LazyThreadSafetyMode.PUBLICATION) { pawns.groupBy { it.playerPosition } }

    // Computed properties
    val canRollDiceComputed: Boolean
        get() = isMyTurn && !diceRolled &&
                !(diceAnimation?.isRolling ?: false) &&
                !moveAnimationInProgress &&  // Block dice during move animation
                !(localPlayer?.isEliminated ?: false)

    // Unlike canRollDiceComputed, this ignores animations; after a roll with no movable pawns it
    // stays false.
    val canMove: Boolean get() = isMyTurn && diceRolled && movablePawns.isNotEmpty()
    // Only the FINISHED phase counts; a non-null winner alone does not end the game.
    val isGameOver: Boolean get() = phase == GamePhase.FINISHED
    // currentTurn is a seat number, so it is resolved through positions and not list indices.
    val currentPlayer: PlayerState? get() = playerByPosition[currentTurn]
    // The local player's seat
    val localPlayer: PlayerState? get() = if (localPlayerPosition in 0..3) playerByPosition[localPlayerPosition] else null
    // The player whose board is currently rendered and interacted with.
    // viewPosition overrides the local player's position when set.
    val layoutPlayerId: String get() = if (viewPosition >= 0) playerByPosition[viewPosition]?.id ?: localPlayerId else localPlayerId
    // With viewPosition 2 and local seat 0 this gives 2, and with -1 it gives 0; when seat 2 is
    // empty, layoutPlayerId falls back to the local id while this still gives 2.
    val layoutPosition: Int get() = if (viewPosition >= 0) viewPosition else localPlayerPosition
    // Requires the PLAYING phase, so the local seat's turn during WAITING or a countdown is not
    // counted.
    val isMyTurn: Boolean get() = currentTurn == localPlayerPosition && phase == GamePhase.PLAYING
    // Uses the cached set, so each check is a hash lookup rather than a scan of movablePawns.
    fun isPawnMovable(pawnId: Int): Boolean = movablePawnSet.contains(pawnId)
}
