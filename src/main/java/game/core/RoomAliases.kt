/*
 * Gives room, player, settings, event and bot members the names their callers use. Each alias only
 * reads its member or hands the call on.
 */
package game.core

import app.bot.BotProfile
import app.bot.BotRoster

// The room and player members under the names their callers use (the offline rooms, home's vs-computer start).

val RoomPlayer.id: String get() = userId
val RoomPlayer.name: String get() = displayName
/**
 * This is the only writable alias; setting it writes avatarUrl.
 */
var RoomPlayer.avatar: String
    get() = avatarUrl
    set(value) { avatarUrl = value }
val RoomPlayer.isBot: Boolean get() = isAi
val RoomPlayer.tokens: IntArray get() = pawns
val RoomPlayer.status: String get() = state

val GameRoom2.currentTurn: Int get() = turnIndex
val GameRoom2.roomCode: String get() = matchId
/**
 * The division truncates, so a timeLimit of 90500 gives 90.
 */
val GameRoom2.timeoutSeconds: Int get() = (timeLimit / 1000).toInt()

fun GameRoom2.addPlayer(userId: String, displayName: String, avatarUrl: String, isAi: Boolean, nowMs: Long): RoomPlayer? =
    addPlayer(userId, displayName, avatarUrl, isAi, nowMs)

val GameSettings.botRoster: List<BotProfile> get() = bots

val PawnMoved.isAi: Boolean get() = isAI
val PawnMoved.isWinner: Boolean get() = winner
val TurnStarted.isAi: Boolean get() = isAI

/**
 * Hands [index] and [roster] on to pickBot.
 */
fun BotRoster.pick(index: Int, roster: List<BotProfile>): BotProfile = pickBot(index, roster)

val BotProfile.avatar: String get() = avatarKey()
