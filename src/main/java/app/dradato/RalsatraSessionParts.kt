package app.dradato

import app.helpers.EmojiParser
import app.ralsatra.Move
import app.ralsatra.Piece
import app.ralsatra.RalsatraState
import app.ralsatra.ShotPhysics
import org.json.JSONObject
import reaction.EmojiReaction

/**
 * The shot [shot] from [game], simulated with its snapshots for playback: the move and its timeline (the shot's
 * number as its turn, its power for the strike's loudness, starting now on the render clock).
 */
internal fun ChessActions(game: RalsatraState, shot: Piece, vm: RalsatraViewModel2): Pair<Move, ImpactTimeline> {
    val move = ShotPhysics.simulateShot(game, shot, true)
    return move to ImpactTimeline(game.shot, move, move.shot.power, System.nanoTime() / 1_000_000L)
}

/** A reaction as the room session reads it. */
internal fun EmojiParser.parse(data: JSONObject): EmojiReaction? = parseReaction(data)
