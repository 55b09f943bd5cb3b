package mind.ui

import com.zalritec.khelwala.core.model.GameType
import game.Puzzle
import game.Question
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mind.ui.DuelController.Companion.clearSlots

/**
 * Applies a single realtime [event] with its [payload] to [viewModel]'s state.
 *
 *  - `room/joined`, `player_joined`, `player_left`,
 *    `reconnected` — player roster; asks for `mind/sync` while the room is
 *    active and no `mind/start` has been seen yet
 *  - `voice_*` — forwarded to the voice signal listener
 *  - `error` — re-syncs on board errors; switches to `ERROR` for join failures
 *  - `match_cancelled`, `game_aborted` — `ERROR`
 *  - `game_started` — player roster
 *  - `game_ended` — flips state to `FINISHED`, recording winner, ratings, XP
 *    and reason, stops the running jobs and notifies the listener
 *  - `mind/start` — `COUNTDOWN` or `PLAYING`, questions, puzzle, board, round,
 *    and starts [CountdownTicker] if it is not running
 *  - `mind/round` — local player's score, lives and done flag; the next round
 *    is applied after a short delay
 *  - `mind/state` — clock offset and player roster
 */
internal fun SocketEventHandler(
    viewModel: GameSessionClient,
    event: String,
    payload: org.json.JSONObject,
) {
    // Snapshot taken once before dispatch; branches that must see their own updates read
    // `_state.value` again.
    with(viewModel) {
        val current = _state.value
        when (event) {
            "room/joined",
            "player_joined",
            "player_left",
            "reconnected" -> {
                payload.optJSONObject("room")?.let { room ->
                    applyPlayers(room.optJSONArray("players"))
                    // Once `mind/start` has set `startPending`, roster events no longer ask for
                    // `mind/sync`.
                    if (room.optString("status") == "active" && !startPending) sendEvent(
                        "mind/sync", org.json.JSONObject()
                    )
                }
            }

            "error" -> {
                // TOO_FAST / STALE / INVALID_BOARD only need a re-sync; the
                // session keeps going.
                when (payload.optString("code")) {
                    "TOO_FAST", "STALE", "INVALID_BOARD" -> {
                        // `firstSync` becomes true only for `HISAAB` and is reset to false for
                        // every other game.
                        firstSync = current.game == GameType.HISAAB
                        sendEvent("mind/sync", org.json.JSONObject())
                    }

                    "JOIN_FAILED", "ROOM_NOT_FOUND", "ROOM_NOT_JOINABLE" -> if (current.phase != DuelPhase.FINISHED) _state.update {
                        it.copy(
                            phase = DuelPhase.ERROR,
                            errorMessage = payload.optString("message")
                        )
                    }
                }
            }

            "game_started" -> payload.optJSONObject("room")
                ?.let { applyPlayers(it.optJSONArray("players")) }

            "voice_join", "voice_offer", "voice_answer", "voice_ice", "voice_mute", "voice_leave" -> reconnectAction?.invoke(
                event, payload
            )

            "match_cancelled", "game_aborted" -> _state.update { it.copy(phase = DuelPhase.ERROR) }

            "game_ended" -> {
                payload.optJSONObject("mind")?.let { applyPlayers(it.optJSONArray("players")) }
                // `optString` yields "" when the key is absent, so a missing winner and a tie both
                // give `isWinner == false`.
                val winnerId = payload.optString("winnerUserId")
                val isTie = payload.optBoolean("isTie", false)
                val isWinner = !isTie && winnerId.isNotBlank()
                // Ratings and XP are keyed by this client's `userId`; absent entries leave the
                // fields null.
                val rObj = payload.optJSONObject("ratings")?.optJSONObject(userId)
                // `winner` is -1 on a tie, with no winner, or when the winner id matches no seat.
                _state.update {
                    it.copy(
                        phase = DuelPhase.FINISHED,
                        yaadStep = CellStatus.WAIT,
                        winner = it.seats.indexOfFirst { seat -> seat.id == winnerId }
                            .let { i -> if (isWinner) i else -1 },
                        ratingBefore = rObj?.optInt("before"),
                        ratingAfter = rObj?.optInt("after"),
                        myXp = payload.optJSONObject("xp")?.optInt(userId, 0),
                        reason = payload.optString("reason")
                    )
                }
                // Jobs are cancelled only after the state is `FINISHED`, so they stop on a final
                // state.
                tickJob?.cancel(); boardJob?.cancel()
                // The listener gets the state after the update above.
                listener(_state.value)
            }

            "mind/start" -> {
                // `lastEventAt` holds server clock minus local clock. With serverTime 10_500 and
                // local 10_000 it is 500. If serverTime is missing or 0, the previous offset
                // stays.
                payload.optLong("serverTime", 0L)
                    .takeIf { it > 0 }?.let { lastEventAt = it - System.currentTimeMillis() }
                // Set before the roster is applied, so later roster events stop requesting syncs.
                startPending = true
                // Server times are moved onto the local clock. With offset 500, a server startAt
                // of 12_000 becomes 11_500.
                val startAt = payload.optLong("startAt") - lastEventAt
                val endAt = payload.optLong("endAt") - lastEventAt
                // A missing array gives null, which keeps the previous questions below.
                val questions = (payload.optJSONArray("questions"))?.let { arr ->
                    List(arr.length()) {
                        val q = arr.getJSONObject(it);
                        Question(q.optInt("a"), q.optInt("b"), q.optString("op"), q.optInt("tier"))
                    }
                }
                val puzzle = (payload.optJSONObject("puzzle"))?.let {
                    Puzzle(
                        level = it.optInt("level"),
                        rowOps = GameSessionClient.readStringList("rowOps", it),
                        colOps = GameSessionClient.readStringList("colOps", it),
                        given = GameSessionClient.readIntList("given", it),
                        tray = GameSessionClient.readIntList("tray", it)
                    )
                }
                applyPlayers(payload.optJSONArray("players"))
                // startAt is still 0 before the first start of this game.
                val wasFresh = _state.value.startAt == 0L
                // `durationMs` falls back to `endAt - startAt` when the server omits it.
                _state.update {
                    it.copy(
                        phase = if (System.currentTimeMillis() < startAt) DuelPhase.COUNTDOWN else DuelPhase.PLAYING,
                        startAt = startAt,
                        endAt = endAt,
                        durationMs = payload.optLong("durationMs", endAt - startAt),
                        questions = questions ?: it.questions,
                        puzzle = puzzle ?: it.puzzle
                    )
                }
                puzzle?.let {
                    val server = payload.optJSONArray("board")?.let { a ->
                        List(a.length()) { i ->
                            a.optInt(
                                i
                            )
                        }
                    }
                    // On a rejoin with a non-empty server board, rebuild the slot
                    // assignments from it by matching values to unused tray tiles.
                    if (server != null && server.any { n -> n != 0 } && !wasFresh) {
                        // Each tray tile is used at most once, and equal values take tiles in tray
                        // order. With tray [3,5,3], board [0,3,3] and no givens, the slots are
                        // [-1,0,2]. Given cells, zeros and unmatched values map to -1.
                        val used = LinkedHashSet<Int>() // tray tiles mapped so far
                        setSlots(server.mapIndexed { i, n ->
                            if (n == 0 || it.given[i] != 0) -1
                            else it.tray.indices.firstOrNull { t -> t !in used && it.tray[t] == n }
                                ?.also(used::add) ?: -1
                        })
                    }
                    // A fresh game always starts with empty slots, whatever board the server sent.
                    if (wasFresh) clearSlots() // brand-new game
                }
                payload.optJSONObject("round")
                    ?.let { startGame(GameSessionClient.parseRound(it)) }
                // Repeated `mind/start` events do not start a second ticker while one is running.
                if (boardJob?.isActive != true) boardJob =
                    scope.launch { CountdownTicker(viewModel).run(this) }
            }

            "mind/round" -> {
                val next = payload.optJSONObject("round")?.let(GameSessionClient::parseRound)
                _state.update {
                    // Only the local seat changes; fields missing from the payload keep their old
                    // values.
                    it.copy(seats = it.seats.map { s ->
                        if (s.isLocal) s.copy(
                            score = payload.optInt("score", s.score),
                            lives = payload.optInt("lives", s.lives),
                            done = payload.optBoolean("done", s.done)
                        ) else s
                    })
                }
                // The next round is applied after a short delay, if still playing.
                next?.let { r -> scope.launch { delayedRoundApply(viewModel, r) } }
            }

            "mind/state" -> {
                // Refreshes the same server-minus-local offset used by `mind/start`.
                payload.optLong("serverTime", 0L)
                    .takeIf { it > 0 }?.let { lastEventAt = it - System.currentTimeMillis() }
                applyPlayers(payload.optJSONArray("players"))
            }
        }
    }
}
