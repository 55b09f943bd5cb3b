/*
 * Turns batches of game-core room events into outgoing messages for one client connection, and
 * keeps a deadline timer in step with the room. processEvents adopts the batch's room, maps each
 * event to a type string and a TreeMap payload, and hands that to send. send numbers the message
 * and passes the formatted text to the sender callback only while the connection is open and not
 * closed. Errors skip numbering and go through sendUnsequenced instead. After every batch the
 * expiry timer is cancelled and rescheduled from the clock's next deadline, and a game end also
 * arms a ten-second end timer; both timers call signalExpiry.
 */
package app.game2

import game.core.ActionRejected
import game.core.AdvanceResult
import game.core.CloseEvent
import game.core.ExtraTurn
import game.core.GameEnded
import game.core.GameRoom
import game.core.GameStartedEvent
import game.core.GameTimerEvent
import game.core.PawnCaptured
import game.core.PawnMoved
import game.core.PlayerExited
import game.core.PlayerSnapshot
import game.core.RoomEvent
import game.core.StateSync
import game.core.TurnSkipped
import game.core.TurnStarted
import game.core.TurnTimedOut
import game.core.TurnTimerEvent
import game.core.isAi
import game.core.isWinner
import scheduling.GameScheduler
import tasks.ScheduledHandle
import timing.TurnClock
import java.util.TreeMap

/**
 * room holds the room the client last saw; each processed batch replaces it, and the capture
 * lookup and the deadline computation read it later. sender receives each fully formatted message
 * string.
 */
class GameEventBroadcaster(
    var room: GameRoom?,
    val clock: TurnClock,
    val scheduler: GameScheduler,
    val playerName: String,
    val clientId: String,
    val timeoutSeconds: Int,
    val roomCode: String,
    val useRealNames: Boolean,
    val sender: (String) -> Unit
) {
    /**
     * Starts false, so every sequenced message is dropped until something sets it true, and each
     * dropped message still uses up a number.
     */
    var connected = false
    /**
     * Once true, both send paths drop everything and processEvents no longer arms the expiry
     * timer.
     */
    var closed = false
    /**
     * Handle of the pending deadline callback; it is replaced on every processEvents call, so this
     * class keeps at most one pending.
     */
    var expiryTimer: ScheduledHandle? = null
    var turnTimer: ScheduledHandle? = null
    /**
     * Armed only after a GameEnded event; a second GameEnded cancels the earlier handle before
     * scheduling a new one.
     */
    var endTimer: ScheduledHandle? = null
    /**
     * Last sequence number handed out; the first sequenced message carries 1, while unsequenced
     * messages use 0.
     */
    var sequence = 0L

    /**
     * Returns playerName unless real names are enabled and the room's current player is human, in
     * which case that player's userId is used; a missing current player also falls back to
     * playerName.
     */
    fun resolveName(room: GameRoom): String {
        if (!useRealNames) return playerName
        val cur = room.currentPlayer() ?: return playerName
        return if (!cur.isAi) cur.userId else playerName
    }

    fun processEvents(batch: AdvanceResult) {
        // room is assigned before the loop so that later branches, such as the capture index
        // lookup, see the batch's state rather than the previous one; events are then sent in
        // batch order, so their sequence numbers follow that order.
        room = batch.room
        for (event in batch.events) {
            when (event) {
                is ActionRejected -> sendError(event.code, event.message)
                is GameStartedEvent -> {
                    // gameDuration scales room.version by 60, so version 10 gives 600;
                    // turnTimeout, timeLeft and totalTime all come from the same timeLeftSeconds
                    // value.
                    send("game_started", toTreeMap(
                        "room" to roomToMap(event.room),
                        "gameDuration" to event.room.version * 60,
                        "turnTimeout" to timeLeftSeconds(),
                        "currentPlayer" to event.room.currentPlayer()?.let(::playerToMap),
                        "timerStarted" to false,
                        "timeLeft" to timeLeftSeconds(),
                        "totalTime" to timeLeftSeconds(),
                        "state_hash" to event.room.stateHash(),
                        "turn_seq" to event.room.turnCount,
                        "lateJoin" to false,
                        "countdown" to 3,
                        "startedAt" to event.startedAt
                    ))
                }
                is StateSync -> {
                    val autoPayload = toTreeMap(
                        "roomId" to event.room.roomId,
                        "status" to event.room.status,
                        "players" to playersList(event.room),
                        "currentTurn" to event.room.turnIndex,
                        "turnCount" to event.room.turnsPlayed,
                        "timeLeft" to event.timeLeftSec,
                        "state_hash" to event.room.stateHash(),
                        "turn_seq" to event.room.turnCount
                    )
                    // Only start-time syncs get the extra keys; here gameDuration is room.version
                    // unscaled, and diceValue is present with a null value rather than absent.
                    if (event.isStart) {
                        autoPayload["diceValue"] = null
                        autoPayload["mode"] = event.room.mode
                        autoPayload["gameDuration"] = event.room.version
                    }
                    send("room/update", autoPayload)
                }
                is GameTimerEvent -> {
                    // Both remainingTime and totalTime take event.remainingTime.
                    send("game/timer", toTreeMap(
                        "type" to "game_timer",
                        "remainingTime" to event.remainingTime,
                        "totalTime" to event.remainingTime,
                        "startedAt" to event.startedAt
                    ))
                }
                is TurnStarted -> {
                    // A turn start produces two sequenced messages, the DICE_ROLL timer first and
                    // then turn_started, so if the timer gets number n the event gets n+1.
                    send("game/timer", toTreeMap(
                        "type" to "turn_timer",
                        "phase" to "DICE_ROLL",
                        "remainingTime" to event.remainingMs,
                        "totalTime" to event.totalMs,
                        "playerIndex" to event.playerIndex
                    ))
                    val turnStart = toTreeMap(
                        "type" to "turn_started",
                        "playerIndex" to event.playerIndex,
                        "player" to event.userId,
                        "timeLeft" to event.timeLeftSec,
                        "isAI" to event.isAi
                    )
                    // extraTurn is added only when true; otherwise the key is absent rather than
                    // false.
                    if (event.extraTurn) turnStart["extraTurn"] = true
                    send("game/event", turnStart)
                }
                is PlayerSnapshot -> {
                    // AI rolls send a short payload flagged isAI; human rolls add further keys,
                    // each filled from the snapshot field paired with it below.
                    val payload = if (event.isAi) {
                        toTreeMap(
                            "type" to "dice_rolled",
                            "player" to event.userId,
                            "playerIndex" to event.seatIndex,
                            "value" to event.diceValue,
                            "turnCount" to event.moveCount,
                            "isAI" to true
                        )
                    } else {
                        toTreeMap(
                            "type" to "dice_rolled",
                            "player" to event.userId,
                            "playerIndex" to event.seatIndex,
                            "value" to event.diceValue,
                            "turnCount" to event.moveCount,
                            "eligiblePieces" to event.pieces,
                            "hasValidMoves" to event.hasValidMoves,
                            "isTripleSix" to event.isEliminated,
                            "sixCount" to event.score,
                            "tripleSixPlayerColor" to event.color,
                            "nextTurn" to event.rank,
                            "skipReason" to event.name,
                            "state_hash" to event.avatar,
                            "turn_seq" to event.timestamp
                        )
                    }
                    send("game/event", payload)
                }
                is TurnTimerEvent -> {
                    send("game/timer", toTreeMap(
                        "type" to "turn_timer",
                        "phase" to "PIECE_MOVE",
                        "remainingTime" to event.remainingTime,
                        "totalTime" to event.totalTime,
                        "playerIndex" to event.playerIndex
                    ))
                }
                is PawnMoved -> {
                    // Capture data appears twice: once as capturedPiece, with most keys under two
                    // spellings, and once through captureToMap inside result.
                    val capture = event.captured
                    val capturedPiece = capture?.let {
                        // Uses the room just taken from the batch, and falls back to -1 when there
                        // is no room.
                        val capIdx = room?.indexOfPlayer(it.playerId) ?: -1
                        toTreeMap(
                            "si" to capIdx, "playerIndex" to capIdx,
                            "kid" to it.pieceId, "pieceId" to it.pieceId,
                            "color" to it.color,
                            "fromPosition" to it.fromPos, "from" to it.fromPos,
                            "toPosition" to it.toPos, "to" to it.toPos,
                            "scoreLost" to it.scoreLost
                        )
                    }
                    if (event.isAi) {
                        // The AI result uses capitalised keys and always includes Captured, which
                        // is null when nothing was taken; ScoreEarned is fixed at 0.
                        val result = toLinkedMap(
                            "Captured" to capture?.let { captureToMap(it) },
                            "ScoreEarned" to 0
                        )
                        val payload = toTreeMap(
                            "type" to "move_made",
                            "player" to event.userId,
                            "playerIndex" to event.playerIndex,
                            "pieceId" to event.pieceId,
                            "fromPos" to event.fromPos,
                            "toPos" to event.toPos,
                            "result" to result,
                            "nextTurn" to event.nextTurn,
                            "extraTurn" to event.gotExtraTurn,
                            "tokenReachedHome" to event.tokenReachedHome,
                            "homeCount" to event.homeCount,
                            "capturedPiece" to capturedPiece,
                            "isAI" to true,
                            "state_hash" to event.stateHash,
                            "turn_seq" to event.turnSeq
                        )
                        send("game/event", payload)
                    } else {
                        // The human result has a lowercase captured key only when a capture
                        // happened, then scoreEarned 0 and a Timestamp built from
                        // event.timestampMs.
                        val result = toLinkedMap(
                            "playerId" to event.userId,
                            "pieceId" to event.pieceId,
                            "fromPos" to event.fromPos,
                            "toPos" to event.toPos
                        )
                        capture?.let { result["captured"] = captureToMap(it) }
                        result["scoreEarned"] = 0
                        result["timestamp"] = Timestamp(event.timestampMs)
                        // winner holds userId, displayName and color only when event.isWinner is
                        // true, otherwise null; extraTurn and gotExtraTurn both carry
                        // event.gotExtraTurn.
                        val payload = toTreeMap(
                            "type" to "move_made",
                            "moveId" to event.moveId,
                            "player" to event.userId,
                            "playerIndex" to event.playerIndex,
                            "pieceId" to event.pieceId,
                            "fromPos" to event.fromPos,
                            "toPos" to event.toPos,
                            "result" to result,
                            "nextTurn" to event.nextTurn,
                            "gotExtraTurn" to event.gotExtraTurn,
                            "winner" to if (event.isWinner) toTreeMap(
                                "userId" to event.userId,
                                "displayName" to event.winnerDisplayName,
                                "color" to event.winnerColor
                            ) else null,
                            "extraTurn" to event.gotExtraTurn,
                            "tokenReachedHome" to event.tokenReachedHome,
                            "homeCount" to event.homeCount,
                            "capturedPiece" to capturedPiece,
                            "state_hash" to event.stateHash,
                            "turn_seq" to event.turnSeq
                        )
                        send("game/event", payload)
                    }
                }
                is TurnSkipped -> {
                    // A reason of exactly "manual" selects the payload with playerId, skip-life
                    // counts, elimination and a camel-case stateHash. Any other reason gets the
                    // player and reason form, flagged isAI, with state_hash and turn_seq.
                    val autoPayload = if (event.reason == "manual")
                        toTreeMap(
                            "type" to "turn_skipped",
                            "playerId" to event.userId,
                            "playerIndex" to event.playerIndex,
                            "nextTurn" to event.nextTurn,
                            "skipLivesUsed" to event.skipLivesUsed,
                            "eliminated" to event.eliminated,
                            "gameEnded" to event.gameEnded,
                            "stateHash" to event.stateHash
                        )
                    else
                        toTreeMap(
                            "type" to "turn_skipped",
                            "player" to event.userId,
                            "playerIndex" to event.playerIndex,
                            "reason" to event.reason,
                            "nextTurn" to event.nextTurn,
                            "isAI" to true,
                            "state_hash" to event.stateHash,
                            "turn_seq" to event.turnSeq
                        )
                    send("game/event", autoPayload)
                }
                is TurnTimedOut -> {
                    // Sent under its own turn_timeout type rather than game/event; nextPlayer is
                    // null when the event has none. With flush false the message passes through
                    // the normal delivery checks.
                    send("turn_timeout", toTreeMap(
                        "playerId" to event.userId,
                        "playerIndex" to event.playerIndex,
                        "skipLivesUsed" to event.skipLivesUsed,
                        "skipLivesRemaining" to event.skipLivesRemaining,
                        "eliminated" to event.eliminated,
                        "nextPlayer" to event.nextPlayer?.let(::playerToMap),
                        "nextTurn" to event.nextTurn,
                        "state_hash" to event.stateHash,
                        "turn_seq" to event.turnSeq
                    ), flush = false)
                }
                is PlayerExited -> {
                    val payload = toTreeMap(
                        "type" to "player_exit",
                        "player" to event.userId,
                        "playerIndex" to event.playerIndex,
                        "playerName" to event.displayName,
                        "state" to event.state,
                        "gameEnded" to event.gameEnded
                    )
                    // nextTurn is added only when the event carries one.
                    event.nextTurn?.let { payload["nextTurn"] = it }
                    send("game/event", payload)
                }
                is GameEnded -> {
                    // Placements are converted in the order the results list them.
                    send("game_ended", toTreeMap(
                        "type" to "game_ended", "reason" to event.reason,
                        "winner" to event.winnerColor,
                        "winnerName" to event.winnerName,
                        "winnerUserId" to event.winnerUserId,
                        "winnerAvatar" to event.winnerAvatar,
                        "room" to roomToMap(event.room),
                        "isTie" to event.results.isTie,
                        "placements" to event.results.placements.map {
                            toLinkedMap(
                                "userId" to it.userId,
                                "displayName" to it.displayName,
                                "placement" to it.placement,
                                "score" to it.score
                            )
                        },
                        "duration" to event.durationSec,
                        "totalTurns" to event.totalTurns
                    ))
                    // Cancelling first keeps a repeated game end from leaving two end callbacks
                    // pending; the new one fires signalExpiry after 10_000.
                    endTimer?.cancel()
                    endTimer = scheduler.schedule(10_000) { signalExpiry() }
                }
                is ExtraTurn -> {}
                is RoomEvent -> {}
                is CloseEvent -> {}
                is PawnCaptured -> {}
            }
        }
        // The deadline is recomputed after every batch. The old handle is cleared first, so a
        // closed broadcaster or a missing room leaves no timer pending.
        expiryTimer?.cancel()
        expiryTimer = null
        val rm = room
        if (rm != null && !closed) {
            val next = clock.computeNextDeadline(rm)
            if (next != null) {
                // A deadline already in the past is clamped to zero delay, so a deadline 1200 ms
                // ago schedules immediately instead of at -1200.
                expiryTimer = scheduler.schedule((next - System.currentTimeMillis()).coerceAtLeast(0)) { signalExpiry() }
            }
        }
    }

    // Every call consumes a sequence number, even when nothing is delivered.
    fun send(type: String, payload: TreeMap<String, Any?>, flush: Boolean = false) {
        // Checks run in order: closed, then disconnected, then flush. A true flush also drops the
        // message, and only a message that passes all three reaches sender with this number.
        val seq = ++sequence
        if (closed) return
        if (!connected) return
        if (flush) return
        sender(formatMessage(type, payload, System.currentTimeMillis(), seq))
    }

    /**
     * Skips the connected check and the numbering: the message is formatted with sequence 0,
     * sequence stays unchanged, and sender is called whenever the broadcaster is not closed.
     */
    fun sendUnsequenced(type: String, payload: TreeMap<String, Any?>?) {
        if (closed) return
        sender(formatMessage(type, payload, System.currentTimeMillis(), 0L))
    }

    /**
     * Errors from rejected actions go out unsequenced under type "error", so they do not shift the
     * numbering of game messages.
     */
    fun sendError(code: String, message: String) {
        sendUnsequenced("error", toTreeMap(
            "code" to code,
            "message" to message
        ))
    }

    /**
     * Reads the turn timeout from clock.first and truncates it to whole seconds, so 30500 ms gives
     * 30.
     */
    fun timeLeftSeconds(): Int {
        val cfg = clock.first
        return (cfg.turnTimeoutMs / 1000).toInt()
    }
}
