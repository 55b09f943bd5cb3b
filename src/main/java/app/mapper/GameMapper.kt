package app.mapper

import com.zalritec.khelwala.core.model.GameHistory
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameResult
import com.zalritec.khelwala.core.model.GameRoom
import com.zalritec.khelwala.core.model.Player
import com.zalritec.khelwala.core.model.RoomStatus
import com.zalritec.khelwala.core.network.model.GameHistoryDto
import com.zalritec.khelwala.core.network.model.GameRoomDto
import com.zalritec.khelwala.core.network.model.PlayerDto
import java.time.Instant

/** Room and history DTOs to the core models that GameRepositoryImpl hands out. */
object GameMapper {

    /** ISO-8601 instant to epoch millis; null or unparsable gives null. */
    private fun isoMillis(s: String?): Long? = s?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

    /** "4p"/"4P" (any mode starting with 4) is four-player; anything else two-player. */
    private fun mode(s: String?): GameMode =
        if (s?.trim()?.startsWith("4") == true) GameMode.FOUR_PLAYER else GameMode.TWO_PLAYER

    private fun player(p: PlayerDto, index: Int): Player = Player(
        id = p.playerId,
        name = p.playerName,
        avatar = p.avatar,
        position = if (p.position != 0) p.position else index,
        score = p.score,
        isConnected = p.isConnected,
        isReady = p.isReady,
        result = GameResult.entries.firstOrNull { it.name.equals(p.result, ignoreCase = true) },
    )

    /**
     * The server's "active" room is in progress and its "finished" room completed (the game code reads
     * room.status == "active" as playing); other names match RoomStatus ignoring case, else WAITING.
     */
    private fun status(s: String): RoomStatus = when (s.trim().lowercase()) {
        "active", "playing" -> RoomStatus.IN_PROGRESS
        "finished", "ended" -> RoomStatus.COMPLETED
        else -> RoomStatus.entries.firstOrNull { it.name.equals(s.trim().replace('-', '_'), ignoreCase = true) }
            ?: RoomStatus.WAITING
    }

    fun toGameRoom(dto: GameRoomDto): GameRoom = GameRoom(
        id = dto.roomId,
        mode = mode(dto.mode),
        status = status(dto.status),
        players = dto.players.mapIndexed { i, p -> player(p, i) },
        currentTurn = dto.currentTurn?.toString(),
        turnStartTime = isoMillis(dto.turnStartTime),
        turnDuration = dto.turnDuration,
        createdAt = isoMillis(dto.createdAt) ?: 0L,
        startedAt = isoMillis(dto.startedAt),
        endedAt = isoMillis(dto.endedAt),
        gameType = dto.gameType ?: "ludo",
    )

    /** "win"/"won" and "draw" are read as such; any other result is a loss. */
    fun toGameHistory(dto: GameHistoryDto): GameHistory = GameHistory(
        id = dto.id,
        roomId = dto.matchId ?: dto.id,
        mode = mode(dto.mode),
        players = dto.players.mapIndexed { i, p -> player(p, i) },
        winnerId = dto.winnerId,
        result = when (dto.result?.lowercase()) {
            "win", "won" -> GameResult.WIN
            "draw" -> GameResult.DRAW
            else -> GameResult.LOSS
        },
        playedAt = dto.playedAt,
    )
}
