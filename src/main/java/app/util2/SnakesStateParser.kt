/*
 * Parses one snakes game-state JSON text into a SnakesState. JsonParser reads a single value, and
 * the top-level object's fields are cast into the players and the state's numbers. A missing name,
 * bot or active falls back to empty, false or true. Every other field throws when it is missing or
 * has another type.
 */
package app.util2

import app.core.JsonParser
import app.game.screen.SnakesPlayer
import app.game.screen.SnakesState

/*
 * The snakes server's game state, moved out of AppHelpers.kt (whose other parts wait on theirs); GameRoomClient reads
 * every snakes/state with it.
 */

fun parseGameState(json: String): SnakesState {
    val parser = JsonParser(json, 2)
    val value = parser.readValue()
    parser.skipWhitespace()
    // Requiring the position to reach the end rejects input such as two objects in a row;
    // whitespace after the value is skipped first so it passes.
    require(parser.pos == json.length) { "trailing data at ${parser.pos}" }
    @Suppress("UNCHECKED_CAST")
    val raw = value as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    val players = (raw["players"] as List<Map<String, Any?>>).map { player ->
        SnakesPlayer(
            id = player["id"] as String,
            name = player["name"] as? String ?: "",
            bot = player["bot"] as? Boolean ?: false,
            position = (player["position"] as Number).toInt(),
            active = player["active"] as? Boolean ?: true,
        )
    }
    return SnakesState(
        boardId = raw["board"] as String,
        players = players,
        currentSeat = (raw["current"] as Number).toInt(),
        phase = raw["phase"] as String,
        sixes = (raw["sixes"] as Number).toInt(),
        rollCount = (raw["rollCount"] as Number).toInt(),
        lastRoll = (raw["lastRoll"] as Number).toInt(),
        turn = (raw["turn"] as Number).toInt(),
        winner = (raw["winner"] as Number).toInt(),
    )
}
