/*
 * Applies one event from the chess room server to the room client, dispatching on the event name.
 * Room and state messages refresh players and moves and set the phase. game_ended finishes the
 * game and stops polling, and voice and emoji events go to callbacks. Room, state and room-error
 * messages leave a FINISHED phase in place. Events and error codes not listed are ignored.
 */
package app.chess

import app.helpers.EmojiParser
import chess.Player2
import org.json.JSONObject

class ServerEventHandler(
    private val client: ChessRoomClient,
    private val event: String,
    private val payload: JSONObject,
) {
    operator fun invoke() {
        when (event) {
            "room/joined", "player_joined", "player_left", "reconnected" -> {
                payload.optJSONObject("room")?.let { room ->
                    client.updatePlayers(room.optJSONArray("players"))
                    client.applyMovesState(room.optJSONObject("chess"))
                    val status = room.optString("status")
                    client.updateState {
                        copy(
                            phase = when {
                                // A finished game stays finished. Otherwise only the status
                                // "active" means playing, and any other or missing status means
                                // waiting.
                                phase == GamePhase2.FINISHED -> phase
                                status == "active" -> GamePhase2.PLAYING
                                else -> GamePhase2.WAITING
                            },
                        )
                    }
                }
            }

            "game_started" -> {
                payload.optJSONObject("room")?.let { room ->
                    client.updatePlayers(room.optJSONArray("players"))
                }
                // startedAt is in server time, and subtracting the offset stored in lastEventTime
                // by chess/state converts it to the local clock. Example: server 10_000 at local
                // 9_000 gives an offset of 1_000, so startedAt 15_000 becomes 14_000. A missing
                // value reads as 0 and is skipped.
                val startedAt = payload.optLong("startedAt", 0L)
                if (startedAt > 0) {
                    client.updateState { copy(countdownEndsAt = startedAt - client.lastEventTime) }
                }
            }

            "chess/state" -> {
                val serverTime = payload.optLong("serverTime", 0L)
                // Stores the server-minus-local clock offset, only when the payload carries a
                // positive server time.
                if (serverTime > 0) client.lastEventTime = serverTime - System.currentTimeMillis()
                client.updatePlayers(payload.optJSONArray("players"))
                client.applyMovesState(payload.optJSONObject("chess"))
                // Clocks are read as index 0 then index 1, with a missing entry read as 0. Without
                // an array the previous clocks are kept, while clockAt is reset to now on every
                // state message.
                val clocksArr = payload.optJSONArray("clocks")
                // drawOffer 0 means white and 1 means black. Any other value, including the -1
                // used when the field is absent, clears a standing offer.
                val offer = payload.optInt("drawOffer", -1)
                client.updateState {
                    copy(
                        phase = if (phase == GamePhase2.FINISHED) phase else GamePhase2.PLAYING,
                        clocks = if (clocksArr != null) listOf(clocksArr.optLong(0), clocksArr.optLong(1)) else clocks,
                        clockAt = System.currentTimeMillis(),
                        drawOffer = when (offer) {
                            0 -> Player2.WHITE
                            1 -> Player2.BLACK
                            else -> null
                        },
                    )
                }
            }

            "game_ended" -> {
                val winnerUserId = payload.optString("winnerUserId")
                val xpMap = payload.optJSONObject("xp")
                // myXp is null when there is no xp object, and 0 when this user has no entry in
                // it.
                val myXp = xpMap?.optInt(client.myUserId, 0)
                payload.optJSONObject("room")?.optJSONObject("chess")?.let { client.applyMovesState(it) }
                val reason = payload.optString("reason")
                client.updateState {
                    // The winner's side comes from the seat whose id matches, so an empty or
                    // unknown winner id gives null. forfeitWinner is set only for a FORFEIT ending
                    // when no result is recorded yet.
                    val winSide = seats.firstOrNull { it.id == winnerUserId }?.side
                    copy(
                        phase = GamePhase2.FINISHED,
                        drawOffer = null,
                        forfeitWinner = if (reason == "FORFEIT" && result == null) winSide else null,
                        clockAt = System.currentTimeMillis(),
                        myXp = myXp,
                    )
                }
                // Stops the client's polling job, if any, now that the game is over.
                client.pollJob?.cancel()
            }

            "match_cancelled", "game_aborted" -> client.updateState { copy(phase = GamePhase2.ERROR) }

            "emoji/reaction" -> {
                // Forwarded only when the payload parses and a listener is set.
                EmojiParser.parseReaction(payload)?.let { client.emojiListener?.invoke(it) }
            }

            "voice_offer", "voice_answer", "voice_ice", "voice_mute", "voice_leave", "voice_join" -> {
                // Voice signaling events are passed on unchanged, event name included, to the
                // keepAliveJob callback when one is set.
                client.keepAliveJob?.invoke(event, payload)
            }

            "error" -> when (payload.optString("code")) {
                "ILLEGAL_MOVE", "NOT_YOUR_TURN" -> client.updateState(GameStateLambda.IDENTITY)
                "ROOM_NOT_FOUND", "ROOM_NOT_JOINABLE", "JOIN_FAILED" ->
                    if (client.stateFlow.value.phase != GamePhase2.FINISHED) {
                        client.updateState {
                            copy(
                                phase = GamePhase2.ERROR,
                                errorMessage = payload.optString("message"),
                            )
                        }
                    }
            }
        }
    }
}
