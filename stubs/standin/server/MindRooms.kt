// Stand-in for the game's server, which can't be had here: the mind games' rooms (hisaab, jodo, yaad), where the
// server decides. It hands out questions, puzzles and rounds made by the app's own generators (game/MindGenerators.kt)
// and judges the answers with the app's own checks (Question.evaluate, Puzzle.fillAndCheck), answering as the app's
// GameSessionClient reads it: `mind/start`, `mind/state`, `mind/round`, `game_ended`, `error` STALE / INVALID_BOARD.
// Its own code, written from the app's client. Hisaab's questions are shared: the first right answer to the
// question on turn scores for its sender and moves both players on. The first `mind/sync` of a full room starts
// its window.
package standin.server

import game.ConfettiOverlayUpdate
import game.Puzzle
import game.Question
import game.Round
import game.generatePuzzle
import game.generateQuestions
import game.generateRound
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Runs one Game per room id: onMessage dispatches each mind event, the first sync of an active
 * room makes a Game with a 3-second countdown before a durationMs window, and a daemon timer then
 * calls end with "TIME" while synchronized on store. Answers and skips move a shared question
 * index, board submissions score the free cells that match the puzzle's solution, and rounds track
 * each player's lives and level; all are refused as STALE outside the window. Each change
 * broadcasts mind/state, and end, guarded by over, ranks by score, moves per-game-type ratings
 * (from 1200) by 16 and records history through finishRoom.
 */
internal class MindRooms(private val store: Store) : GameHandler {
    private class Player(val userId: String) {
        var score = 0
        var streak = 0
        var best = 0
        var lives = LIVES
        var level = 0
        var done = false
        var board = List(9) { 0 }
        var round: Round? = null
    }

    private class Game(val startAt: Long, val endAt: Long, val rng: ConfettiOverlayUpdate) {
        val players = LinkedHashMap<String, Player>()
        var questions: List<Question> = emptyList()
        var puzzle: Puzzle? = null
        /** HISAAB: the question on turn. */
        var index = 0
        var over = false
    }

    private val games = HashMap<String, Game>()
    private val ratings = HashMap<String, Int>()
    private val timer by lazy { Timer("mind-rooms", true) }

    /** The window of a new game (tests may shorten it). */
    var durationMs = 60_000L

    override fun onMessage(sockets: Sockets, room: Room, user: User, event: String, data: Map<*, *>): Boolean {
        when (event) {
            "mind/sync" -> sync(sockets, room, user)
            "mind/answer" -> answer(sockets, room, user, (data["i"] as? Number)?.toInt() ?: -1, (data["answer"] as? Number)?.toInt())
            "mind/skip" -> skip(sockets, room, user, (data["i"] as? Number)?.toInt() ?: -1)
            "mind/board" -> board(sockets, room, user, (data["cells"] as? List<*>).orEmpty().map { (it as? Number)?.toInt() ?: 0 })
            "mind/round" -> round(sockets, room, user, (data["taps"] as? List<*>).orEmpty().mapNotNull { (it as? Number)?.toInt() })
            else -> return false
        }
        return true
    }

    /** Starts the room's game on the first sync once it is full, then tells [user] where it stands. */
    private fun sync(sockets: Sockets, room: Room, user: User) {
        if (room.status != "active" && games[room.id] == null) return
        val game = games.getOrPut(room.id) { start(sockets, room) }
        val player = game.players[user.id] ?: return
        val now = store.now().toEpochMilli()
        sockets.sendToUser(user.id, "mind/start", mapOf(
            "serverTime" to now, "startAt" to game.startAt, "endAt" to game.endAt, "durationMs" to game.endAt - game.startAt,
            "questions" to game.questions.map { mapOf("a" to it.a, "b" to it.b, "op" to it.op, "tier" to it.tier) },
            "puzzle" to game.puzzle?.let {
                mapOf("level" to it.level, "rowOps" to it.rowOps, "colOps" to it.colOps, "given" to it.given, "tray" to it.tray)
            },
            "board" to player.board, "round" to player.round?.let(::roundJson), "players" to playersJson(room, game),
        ))
    }

    private fun start(sockets: Sockets, room: Room): Game {
        val now = store.now().toEpochMilli()
        val game = Game(now + COUNTDOWN_MS, now + COUNTDOWN_MS + durationMs, ConfettiOverlayUpdate(System.nanoTime()))
        room.players.forEach { game.players[it.userId] = Player(it.userId) }
        when (room.gameType) {
            "hisaab" -> game.questions = generateQuestions(game.rng, 3)
            "jodo" -> game.puzzle = generatePuzzle(2, game.rng)
            "yaad" -> game.players.values.forEach { it.level = 1; it.round = generateRound(1, 1, game.rng) }
        }
        timer.schedule(game.endAt - now) { synchronized(store) { end(sockets, room, game, "TIME") } }
        return game
    }

    private fun open(game: Game) = !game.over && store.now().toEpochMilli() in game.startAt until game.endAt

    private fun answer(sockets: Sockets, room: Room, user: User, i: Int, answer: Int?) {
        val game = games[room.id] ?: return
        val player = game.players[user.id] ?: return
        if (!open(game) || i != game.index) return stale(sockets, user)
        if (answer != game.questions.getOrNull(i)?.evaluate()) {
            player.streak = 0
        } else {
            player.score++
            player.streak++
            player.best = maxOf(player.best, player.streak)
            next(sockets, room, game)
        }
        state(sockets, room, game)
    }

    private fun skip(sockets: Sockets, room: Room, user: User, i: Int) {
        val game = games[room.id] ?: return
        val player = game.players[user.id] ?: return
        if (!open(game) || i != game.index) return stale(sockets, user)
        player.streak = 0
        next(sockets, room, game)
        state(sockets, room, game)
    }

    /** The next question for everyone; past the last one the game ends. */
    private fun next(sockets: Sockets, room: Room, game: Game) {
        game.index++
        game.players.values.forEach { it.level = game.index }
        if (game.index >= game.questions.size) end(sockets, room, game, "DONE")
    }

    private fun board(sockets: Sockets, room: Room, user: User, cells: List<Int>) {
        val game = games[room.id] ?: return
        val player = game.players[user.id] ?: return
        val puzzle = game.puzzle ?: return
        if (!open(game)) return stale(sockets, user)
        if (cells.size != 9 || cells.indices.any { puzzle.given[it] != 0 && cells[it] != puzzle.given[it] && cells[it] != 0 }) {
            return sockets.sendToUser(user.id, "error", mapOf("code" to "INVALID_BOARD", "message" to "Invalid board"))
        }
        player.board = cells
        val free = puzzle.freeCellIndices()
        player.score = free.count { cells[it] == puzzle.solution?.get(it) }
        player.done = puzzle.fillAndCheck(ArrayList(cells))
        state(sockets, room, game)
        if (player.done) end(sockets, room, game, "SOLVED")
    }

    private fun round(sockets: Sockets, room: Room, user: User, taps: List<Int>) {
        val game = games[room.id] ?: return
        val player = game.players[user.id] ?: return
        val current = player.round ?: return
        if (!open(game) || player.done) return stale(sockets, user)
        val passed = taps.toSet() == current.cells.toSet()
        if (passed) {
            player.score++
            player.streak++
            player.best = maxOf(player.best, player.streak)
            player.level++
        } else {
            player.streak = 0
            player.lives--
            player.done = player.lives <= 0
        }
        player.round = if (player.done) null else generateRound(player.level, if (passed) 1 else current.attempt + 1, game.rng)
        sockets.sendToUser(user.id, "mind/round", mapOf(
            "round" to player.round?.let(::roundJson), "score" to player.score, "lives" to player.lives, "done" to player.done,
        ))
        state(sockets, room, game)
        if (game.players.values.all { it.done }) end(sockets, room, game, "DONE")
    }

    private fun stale(sockets: Sockets, user: User) =
        sockets.sendToUser(user.id, "error", mapOf("code" to "STALE", "message" to "Out of turn"))

    private fun state(sockets: Sockets, room: Room, game: Game) =
        sockets.sendToRoom(room, "mind/state", mapOf("serverTime" to store.now().toEpochMilli(), "players" to playersJson(room, game)))

    /** Ends the game once: the higher score wins (equal scores tie), ratings move by 16, history is written. */
    private fun end(sockets: Sockets, room: Room, game: Game, reason: String) {
        if (game.over) return
        game.over = true
        val ranked = game.players.values.sortedByDescending { it.score }
        val tie = ranked.size < 2 || ranked[0].score == ranked[1].score
        val winner = if (tie) null else ranked[0].userId
        val change = game.players.keys.associateWith { id ->
            val before = rating(room, id)
            val after = when (winner) { null -> before; id -> before + 16; else -> before - 16 }
            ratings[room.gameType + ":" + id] = after
            mapOf("before" to before, "after" to after)
        }
        finishRoom(store, room, if (tie) emptyList() else ranked.map { it.userId }, game.players.mapValues { it.value.score })
        val xp = store.results.filter { it.matchId == room.id }.associate { it.userId to it.xp }
        sockets.sendToRoom(room, "game_ended", mapOf(
            "winnerUserId" to (winner ?: ""), "isTie" to tie, "ratings" to change, "xp" to xp, "reason" to reason,
            "mind" to mapOf("players" to playersJson(room, game)),
        ))
    }

    private fun rating(room: Room, userId: String) = ratings[room.gameType + ":" + userId] ?: 1200

    private fun playersJson(room: Room, game: Game) = room.players.mapNotNull { seat ->
        val player = game.players[seat.userId] ?: return@mapNotNull null
        mapOf(
            "userId" to seat.userId, "displayName" to seat.name, "avatar" to seat.avatar, "rating" to rating(room, seat.userId),
            "score" to player.score, "streak" to player.streak, "best" to player.best, "lives" to player.lives,
            "level" to player.level, "done" to player.done,
        )
    }

    private fun roundJson(round: Round) = mapOf(
        "level" to round.level, "attempt" to round.attempt, "grid" to round.grid, "cells" to round.cells, "showMs" to round.showMs,
    )

    /** Hisaab's question on turn in [roomId] (-1 before the game), for tests. */
    fun questionIndex(roomId: String): Int = games[roomId]?.index ?: -1

    companion object {
        const val COUNTDOWN_MS = 3_000L
        const val LIVES = 3
    }
}
