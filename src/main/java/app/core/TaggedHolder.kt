package app.core

import game.core.ActionRejected
import game.core.AdvanceResult
import game.core.AiMove
import game.core.AiMoveChooser
import game.core.AiPhase
import game.core.Capture
import game.core.DiceRoller
import game.core.ExtraTurn
import game.core.ForfeitAction
import game.core.GameAction
import game.core.GameEnded
import game.core.GameEvent
import game.core.GameResults
import game.core.GameRoom2
import game.core.GameRooms
import game.core.GameRules
import game.core.GameSettings
import game.core.GameStartedEvent
import game.core.GameTick
import game.core.GameTimerEvent
import game.core.MoveAction
import game.core.PawnCaptured
import game.core.PawnMoved
import game.core.PlayerExited
import game.core.PlayerResult
import game.core.PlayerSnapshot
import game.core.RollAction
import game.core.RoomEvent
import game.core.RoomPlayer
import game.core.SkipAction
import game.core.StateSync
import game.core.TimerExpired
import game.core.TurnSkipped
import game.core.TurnStarted
import game.core.TurnTimedOut
import game.core.TurnTimerEvent

/**
 * The offline Ludo room's engine, as the server runs it: the settings ([first]), the dice ([second]) and the
 * computer seats' move chooser ([third]). [advanceGame] takes a room and an action at a time and gives the room
 * with the events that happened; [computeNextDeadline] tells when the room's clock must tick next.
 *
 * Rules: pawns start on their colour's start square and go round the ring into their lane, finishing exactly;
 * each step scores a point; a pawn landing on an enemy's pawn off the safe squares sends it back to its start
 * and the owner loses that pawn's points; a six, a capture or a pawn home gives another roll, and a third six
 * in a row loses the turn. A person's missed turn costs a heart ([GameSettings.maxSkipLives]); the last heart
 * ends that player's game. The game ends when the game clock runs out (the best score wins), when a player
 * has all four pawns home, or when one player is left.
 */
class TaggedHolder(val first: GameSettings, val second: DiceRoller, val third: AiMoveChooser) {
    /** The settings, as the offline rooms read them. */
    val settings: Any get() = first
    val config: Any get() = first

    fun createGameState(roomId: String, gameMode: String, startedAtMs: Long): GameRoom2 =
        GameRooms.createRoom(roomId, gameMode, startedAtMs, if (gameMode == "4p") first.duration4pSec else first.duration2pSec)

    fun createRoom(roomId: String, mode: String, now: Long): GameRoom2 = createGameState(roomId, mode, now)

    /** The next moment the room's clock must tick: the game clock, the turn's deadline or a bot's move. */
    fun computeNextDeadline(room: GameRoom2): Long? {
        if (room.status != "active") return null
        val times = listOfNotNull(
            room.timerAtMs.takeIf { it > 0 },
            room.turnDeadline.takeIf { it > 0 },
            room.botTurnAtMs.takeIf { room.aiPhase != AiPhase.IDLE && it > 0 },
        )
        return times.minOrNull()
    }

    fun advanceGame(room: GameRoom2, action: GameAction, now: Long): AdvanceResult {
        val events = ArrayList<GameEvent>()
        when (action) {
            GameTick, TimerExpired -> {
                if (room.status == "waiting") tryStart(room, now, events) else tick(room, now, events)
            }
            is RollAction -> turnOf(room, action.userId, "DICE_ROLL", events)?.let { roll(room, it, now, events) }
            is MoveAction -> turnOf(room, action.userId, "PIECE_MOVE", events)?.let { move(room, it, action.pieceId, now, events) }
            is SkipAction -> turnOf(room, action.userId, null, events)?.let { player ->
                val index = room.players.indexOf(player)
                nextTurn(room, now, false, events) {
                    TurnSkipped(index, player.userId, player.isAi, "manual", room.turnIndex, room.stateHash(), room.turnCount,
                        player.skipLivesUsed, false, false)
                }
            }
            is ForfeitAction -> forfeit(room, action.userId, now, events)
        }
        room.updatedAt = now
        return AdvanceResult(room, events)
    }

    private fun isTimed(player: RoomPlayer): Boolean = !player.isAi &&
        (first.humanTurnTimeoutEnabled || first.passAndPlayTurnTimeoutSec > 0)

    private fun turnTimeoutMs(): Long =
        if (first.humanTurnTimeoutEnabled || first.passAndPlayTurnTimeoutSec <= 0) first.turnTimeoutMs else first.passAndPlayTurnTimeoutSec * 1000L

    private fun inPlay(player: RoomPlayer) = player.state == "ACTIVE" || player.state == "DISCONNECTED"

    /** The player whose turn it is, when it is [userId]'s and the turn is in [phase]; else the refusal. */
    private fun turnOf(room: GameRoom2, userId: String, phase: String?, events: MutableList<GameEvent>): RoomPlayer? {
        val player = room.currentPlayer()
        val refusal = when {
            room.status != "active" -> "GAME_NOT_ACTIVE" to "Game is not in progress"
            player == null || player.userId != userId -> "NOT_YOUR_TURN" to "Not your turn"
            phase != null && room.timerPhase != phase -> "INVALID_ACTION" to if (phase == "DICE_ROLL") "Already rolled" else "Roll the dice first"
            else -> null
        }
        if (refusal != null) events += ActionRejected(refusal.first, refusal.second)
        return player.takeIf { refusal == null }
    }

    private fun tryStart(room: GameRoom2, now: Long, events: MutableList<GameEvent>) {
        val required = if (room.mode == "4p") 4 else 2
        if (room.players.size < required || room.players.any { !it.isAi && !it.boardLoaded }) return
        room.status = "active"
        val startAt = now + COUNTDOWN_MS
        room.timerAtMs = startAt + room.timeLimit
        room.turnIndex = room.players.indexOfFirst { inPlay(it) }.coerceAtLeast(0)
        room.turnCount = 1
        events += RoomEvent(room.status)
        events += GameStartedEvent(room, startAt)
        events += StateSync(room, (room.timeLimit / 1000).toInt(), true)
        events += GameTimerEvent(room.timeLimit, startAt)
        beginTurn(room, startAt, false, events)
    }

    /** Sets up the current seat's turn from [now] and reports it. */
    private fun beginTurn(room: GameRoom2, now: Long, extra: Boolean, events: MutableList<GameEvent>) {
        val player = room.currentPlayer() ?: return
        room.timerPhase = "DICE_ROLL"
        room.pendingMoves = 0
        room.turnStartTime = now
        val timeout = turnTimeoutMs()
        room.turnDeadline = if (isTimed(player)) now + timeout else 0L
        room.aiPhase = if (player.isAi) AiPhase.ROLL else AiPhase.IDLE
        room.botTurnAtMs = if (player.isAi) now + first.aiThinkingDelayMs else 0L
        events += TurnStarted(room.turnIndex, player.userId, player.isAi, timeout, timeout, (timeout / 1000).toInt(), extra)
    }

    /** Passes the turn on (or keeps it for an [extra] roll), reporting [report] in between. */
    private fun nextTurn(room: GameRoom2, now: Long, extra: Boolean, events: MutableList<GameEvent>, report: (() -> GameEvent)? = null) {
        if (!extra) {
            room.advanceTurn(now)
            room.idleTicks = 0
        }
        report?.let { events += it() }
        if (!endIfOver(room, now, events)) beginTurn(room, now, extra, events)
    }

    private fun eligible(player: RoomPlayer, dice: Int): List<Int> = (0 until 4).filter { i ->
        val pos = player.pawns[i]
        pos != GameRules.getHomeLaneEntry(player.color) && GameRules.advancePosition(pos, dice, player.color) != Int.MIN_VALUE
    }

    private fun roll(room: GameRoom2, player: RoomPlayer, now: Long, events: MutableList<GameEvent>) {
        val index = room.turnIndex
        val value = second.roll()
        room.idleTicks = if (value == 6) room.idleTicks + 1 else 0
        val tripleSix = room.idleTicks >= 3
        val pieces = if (tripleSix) emptyList() else eligible(player, value)
        room.turnsPlayed++
        if (pieces.isEmpty()) {
            val nextIndex = nextSeat(room)
            val reason = if (tripleSix) "triple_six" else "no_valid_moves"
            events += PlayerSnapshot(player.userId, index, player.isAi, value, room.turnsPlayed, pieces, false, tripleSix,
                room.idleTicks, if (tripleSix) player.color else null, nextIndex, reason, room.stateHash(), room.turnCount)
            // The turn passes once the dice have shown (the clients animate them), not at once.
            room.timerPhase = PASSING
            room.aiPhase = AiPhase.IDLE
            room.turnDeadline = now + if (tripleSix) TRIPLE_SIX_SHOW_MS else DICE_SHOW_MS
            return
        }
        room.pendingMoves = value
        room.timerPhase = "PIECE_MOVE"
        events += PlayerSnapshot(player.userId, index, player.isAi, value, room.turnsPlayed, pieces, true, false,
            room.idleTicks, null, null, null, room.stateHash(), room.turnCount)
        if (player.isAi) {
            room.aiPhase = AiPhase.MOVE
            room.botTurnAtMs = now + room.botMoveDelay
        } else if (isTimed(player)) {
            room.turnDeadline = now + first.moveTimeoutMs
            events += TurnTimerEvent(first.moveTimeoutMs, first.moveTimeoutMs, index)
        }
    }

    private fun move(room: GameRoom2, player: RoomPlayer, pieceId: Int, now: Long, events: MutableList<GameEvent>) {
        val dice = room.pendingMoves
        if (pieceId !in eligible(player, dice)) {
            events += ActionRejected("INVALID_MOVE", "That pawn can't move")
            return
        }
        val index = room.turnIndex
        val from = player.pawns[pieceId]
        val to = GameRules.advancePosition(from, dice, player.color)
        player.pawns[pieceId] = to
        player.pawnSteps[pieceId] += dice
        player.pawnScores[pieceId] += dice
        player.score += dice
        player.lastMoveAt = now
        var capture: Capture? = null
        if (to in 0..51 && !GameRules.SAFE_SQUARES[to]) {
            for (other in room.players) {
                if (other === player || other.color == player.color || !inPlay(other)) continue
                val k = (0 until 4).firstOrNull { other.pawns[it] == to } ?: continue
                val back = GameRules.getHomeRunOffset(other.color)
                val lost = other.pawnScores[k]
                other.pawns[k] = back
                other.pawnSteps[k] = 0
                other.pawnScores[k] = 0
                other.score -= lost
                capture = Capture(other.userId, k, other.color, to, back, lost)
                break
            }
        }
        val home = to == GameRules.getHomeLaneEntry(player.color)
        val homeCount = player.pawns.count { it == GameRules.getHomeLaneEntry(player.color) }
        val won = homeCount == 4
        val extra = !won && (dice == 6 || capture != null || home)
        val nextIndex = if (extra || won) index else nextSeat(room)
        room.timerPhase = "MOVED"
        room.pendingMoves = 0
        room.aiPhase = AiPhase.IDLE
        events += PawnMoved(index, player.userId, player.isAi, pieceId, from, to, capture, dice, extra, home, homeCount, won,
            if (won) player.displayName else null, if (won) player.color else null, nextIndex,
            "m${room.turnCount}-${room.turnsPlayed}", now, room.stateHash(), room.turnCount)
        capture?.let { events += PawnCaptured(it) }
        events += StateSync(room, timeLeftSec(room, now), false)
        if (won) return endGame(room, "all_home", now, events)
        if (extra) events += ExtraTurn(index)
        nextTurn(room, now, extra, events)
    }

    /** The seat that plays after the current one. */
    private fun nextSeat(room: GameRoom2): Int {
        val n = room.players.size
        return (1..n).map { (room.turnIndex + it) % n }.firstOrNull { inPlay(room.players[it]) } ?: room.turnIndex
    }

    private fun tick(room: GameRoom2, now: Long, events: MutableList<GameEvent>) {
        if (room.status != "active") return
        if (room.timerAtMs in 1..now) return endGame(room, "time_up", now, events)
        val player = room.currentPlayer() ?: return
        if (player.isAi && room.aiPhase != AiPhase.IDLE && room.botTurnAtMs in 1..now) {
            if (room.aiPhase == AiPhase.ROLL) return roll(room, player, now, events)
            val moves = eligible(player, room.pendingMoves).mapTo(ArrayList()) {
                AiMove(it, GameRules.advancePosition(player.pawns[it], room.pendingMoves, player.color), player.pawns[it], 0.0, "")
            }
            return move(room, player, third.rankMoves(moves, room, player, room.pendingMoves).pieceId, now, events)
        }
        if (room.timerPhase == PASSING) {
            if (room.turnDeadline in 1..now) nextTurn(room, now, false, events)
            return
        }
        if (room.turnDeadline in 1..now) {
            val index = room.turnIndex
            player.skipLivesUsed++
            val eliminated = player.skipLivesUsed >= first.maxSkipLives
            if (eliminated) {
                player.state = "ELIMINATED"
                player.eliminated = true
            }
            val next = nextSeat(room)
            events += TurnTimedOut(index, player.userId, player.skipLivesUsed, (first.maxSkipLives - player.skipLivesUsed).coerceAtLeast(0),
                eliminated, room.players.getOrNull(next), next, room.stateHash(), room.turnCount)
            nextTurn(room, now, false, events)
        }
    }

    private fun forfeit(room: GameRoom2, userId: String, now: Long, events: MutableList<GameEvent>) {
        val player = room.findPlayer(userId)
        if (room.status != "active" || player == null || !inPlay(player)) return
        val index = room.players.indexOf(player)
        val wasTurn = index == room.turnIndex
        player.state = "LEFT"
        player.wsConnected = false
        val over = room.players.count { inPlay(it) } <= 1
        events += PlayerExited(index, userId, player.displayName, player.state, over, if (wasTurn && !over) nextSeat(room) else null)
        if (over) return endGame(room, "opponents_left", now, events)
        if (wasTurn) nextTurn(room, now, false, events)
    }

    /** Ends the game when one player is left; true when it did. */
    private fun endIfOver(room: GameRoom2, now: Long, events: MutableList<GameEvent>): Boolean {
        if (room.status != "active" || room.players.count { inPlay(it) } > 1) return false
        endGame(room, "last_player", now, events)
        return true
    }

    private fun endGame(room: GameRoom2, reason: String, now: Long, events: MutableList<GameEvent>) {
        room.status = "finished"
        room.aiPhase = AiPhase.IDLE
        room.turnDeadline = 0L
        room.botTurnAtMs = 0L
        val started = room.timerAtMs - room.timeLimit
        room.timerAtMs = 0L
        // Players still in the game first, then the rest; each group by score.
        // The vacant fourth seat of a three-seat room (no name, eliminated from the start) takes no place.
        val ranked = room.players.filter { !(it.isAi && it.displayName.isEmpty() && it.state == "ELIMINATED") }
            .sortedWith(compareByDescending<RoomPlayer> { inPlay(it) }.thenByDescending { it.score })
        ranked.forEachIndexed { i, p -> p.placement = i + 1 }
        val placements = ranked.mapTo(ArrayList()) { PlayerResult(it.userId, it.displayName, it.placement, it.score) }
        val winner = ranked.firstOrNull()
        val tie = ranked.size > 1 && inPlay(ranked[1]) && ranked[1].score == winner?.score && reason == "time_up"
        room.winnerId = winner?.userId ?: ""
        events += RoomEvent(room.status)
        events += GameEnded(reason, winner?.color, winner?.displayName, winner?.userId, winner?.avatarUrl, room,
            GameResults(placements.firstOrNull(), placements, tie), ((now - started) / 1000).coerceAtLeast(0), room.turnsPlayed)
    }

    private fun timeLeftSec(room: GameRoom2, now: Long): Int = ((room.timerAtMs - now) / 1000).toInt().coerceAtLeast(0)

    private companion object {
        /** The clients count down three seconds before the first turn. */
        const val COUNTDOWN_MS = 3000L

        /** A roll with no move passes the turn once its dice have shown; a triple six once its message has. */
        const val PASSING = "PASSING"
        const val DICE_SHOW_MS = 1200L
        const val TRIPLE_SIX_SHOW_MS = 5000L
    }
}
