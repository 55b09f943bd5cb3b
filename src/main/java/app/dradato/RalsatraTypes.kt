package app.dradato

/*
 * The carrom session's enums, each built once, with the other names their callers use.
 */

typealias GameMode2 = app.chess.GameMode2

/** Where a carrom game stands. */
enum class RalsatraPhase { LOBBY, MATCHMAKING, CONNECTING, WAITING, COUNTDOWN, PLAYING, FINISHED, ERROR }

typealias FriendItem = RalsatraPhase
typealias GamePhase = RalsatraPhase

/** A notice shown over the board (SideEffectHandler's kind 1 words them). */
enum class NoticeKind {
    FOUL, QUEEN_PENDING, QUEEN_COVERED, QUEEN_RETURNED, COIN_RETURNED, LAST_COIN, SHOOT_AGAIN, BOARD_CLEARED,
    NO_POCKET, STRIKER_POCKETED, MISSED_TURN, LEFT, RECONNECTING, MATCH_CANCELLED, TIME_CRITICAL, TIME_FOUL,
    TIME_EXPIRED;

    companion object {
        /** The queen pocketed and waiting to be covered. */
        val QUEEN_POCKETED: NoticeKind get() = QUEEN_PENDING
        val PLAYER_LEFT: NoticeKind get() = LEFT
    }
}

typealias RalsatraNotice = NoticeKind
typealias ConfettiEffectRunner = NoticeKind
typealias RoomNotice = NoticeKind

/** What a board impact was: two bodies meeting, a body on a cushion, a body into a pocket. */
enum class ImpactKind {
    BODY, CUSHION, POCKET;

    companion object {
        val HIT: ImpactKind get() = BODY
    }
}

typealias Board = ImpactKind

/** A pocketing to animate: piece [pieceIndex] from ([startX], [startY]) into pocket [cornerIndex] at [hitTime] ms. */
class PocketDrop(val startX: Float, val pieceIndex: Int, val startY: Float, val cornerIndex: Int, val hitTime: Int)

typealias Difficulty2 = PocketDrop

/** The carrom session's state as the screen reads it (RalsatraScreen names it GameState2, as the snakes screen names its own). */
typealias RalsatraStateFlow = kotlinx.coroutines.flow.StateFlow<RalsatraUi>
