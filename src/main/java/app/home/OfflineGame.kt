// HomeViewModel's offline Ludo room against bots (vs computer), out of the view model until app/game2's offline
// engine (OfflineRooms' config holder and rooms) is in the build with the Ludo step.
package app.home

import app.bot.BotRoster
import app.game2.OfflinePlayer
import app.game2.OfflineRooms
import app.game2.OfflineSession
import app.game2.createEngine
import app.game2.id
import app.game2.isBot
import app.game2.name
import app.game2.sessions
import app.game2.status
import app.game2.tokens
import game.core.avatar
import game.core.botRoster
import game.core.currentTurn
import game.core.pick
import game.core.id
import game.core.name
import game.core.isBot
import game.core.tokens
import game.core.status
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.core.model.AIPlayer
import com.zalritec.khelwala.core.model.AIRoom
import com.zalritec.khelwala.core.model.AISettings
import game.core.GameConfig
import game.core.GameRooms
import java.util.UUID
import com.zalritec.khelwala.feature.home.HomeViewModel
import kotlinx.coroutines.flow.first

/**
 * Builds a local offline Ludo game against bots and returns it as an AIGameResult. It resolves the
 * local player's id, name and avatar, creates the engine and room, seats the local player and then
 * the bots, and registers the session in OfflineRooms. It then copies the room's players into
 * AIPlayer entries.
 */
suspend fun HomeViewModel.createOfflineGame(playerCount: Int): AIGameResult {
    // Guests get their stored guest id, or a new guest session named "Guest" when none is stored.
    val isGuest = readPreferenceValue()
    val localUserId = if (isGuest) {
        preferencesDataStore.getGuestId() ?: preferencesDataStore.ensureGuestSession("Guest")
    } else {
        // A signed-in user without a stored id plays as "local-player".
        preferencesDataStore.getUserId() ?: "local-player"
    }

    val localName = if (isGuest) {
        preferencesDataStore.getGuestName() ?: "Guest"
    } else {
        // A null or blank profile name falls back to "Player".
        preferencesDataStore.userNameFlow.first().takeUnless { it.isNullOrBlank() } ?: "Player"
    }

    val localAvatar = resolveDisplayName()

    val engine = OfflineRooms.createEngine(playerCount)
    // Only 2 or 4 seats are accepted; any other count throws IllegalArgumentException.
    require(playerCount == 2 || playerCount == 4) { "playerCount must be 2 or 4" }
    // A random UUID gives each call a new room and a new key into OfflineRooms.sessions.
    val roomId = "offline-" + UUID.randomUUID()
    val now = System.currentTimeMillis()
    val roster = (engine.config as GameConfig).botRoster

    // Four players use the engine's own room in mode "4p"; two players use a GameRooms room in
    // mode "ai".
    val room = if (playerCount == 4) {
        engine.createRoom(roomId, "4p", now)
    } else {
        GameRooms.createRoom(roomId, "ai", now)
    }
    // The local player is added first, so it comes first in room.players and later gets
    // playerIndex 0.
    room.addPlayer(localUserId, localName, "/user/user1.webp", false, now)
    if (playerCount == 4) {
        // The three bots are picked at roster indices 0, 1 and 2 and get the ids ai-bot-1 to
        // ai-bot-3.
        val bots = List(3) { index -> BotRoster.pick(index, roster) }
        bots.forEachIndexed { index, bot ->
            room.addPlayer("ai-bot-${index + 1}", bot.name, bot.avatar, true, now)
        }
    } else {
        val bot = BotRoster.pick(0, roster)
        room.addPlayer("ai-bot-1", bot.name, bot.avatar, true, now)
    }

    if (localAvatar.isNotBlank()) {
        room.findPlayer(localUserId)?.avatar = localAvatar
    }
    // The session is stored under roomId before the result is returned, so lookups by that room id
    // find it.
    OfflineRooms.sessions[roomId] = OfflineSession(room, engine, localUserId, localName, false, localAvatar)

    val turn = room.currentTurn
    val players = room.players.map { player ->
        OfflinePlayer(
            player.id,
            player.name,
            player.avatar,
            player.color,
            player.isBot,
            player.tokens.toList(),
            player.status
        )
    }
    val mode = room.mode
    val firstBot = players.firstOrNull { it.isBot }
    // The list position becomes playerIndex: in a four-player room, the local player is 0 and the
    // bots are 1 to 3.
    val aiPlayers = players.mapIndexed { index, player ->
        AIPlayer(player.id, player.name, player.avatar, index, player.color, player.tokens, player.isBot, player.status)
    }
    val aiRoom = AIRoom(roomId, mode, players = aiPlayers, currentTurn = turn)
    // The settings take the first bot's name and avatar, or AISettings' defaults when there is no
    // bot.
    val aiSettings = AISettings(
        firstBot?.name ?: AISettings().displayName,
        firstBot?.avatar ?: AISettings().avatar
    )
    // The room id is passed as both the room id and the game id.
    return AIGameResult(roomId, roomId, aiRoom, aiSettings)
}
