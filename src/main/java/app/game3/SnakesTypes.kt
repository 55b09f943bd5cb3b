package app.game3

/**
 * The snakes session's state types (gaps P2 §2D). [SnakesUi] and [SnakesSeat] are the state and the seat; the sessions
 * also name them UiState, SnakesUiState and Seat, and read some fields by other names, given here.
 */
typealias UiState = SnakesUi
typealias SnakesUiState = SnakesUi
typealias Seat = SnakesSeat
typealias NoticeType = FailureCause

enum class Phase { LOBBY, ASSIGNING, CONNECTING, WAITING, PLAYING, FINISHED, CLOSED, ERROR }

enum class ConnectionMode { ONLINE, PASS_AND_PLAY, VS_COMPUTER }

/** What a notice or a jump tells: the jumps, a six's extra roll, an overshoot, three sixes and the room's notices. */
enum class FailureCause { LADDER, SNAKE, SIX, OVERSHOOT, THREE_SIXES, MISSED_TURN, MATCH_CANCELLED, LEFT, RECONNECTING }

val SnakesSeat.seatId: String get() = id
val SnakesSeat.seatName: String get() = name
val SnakesSeat.computer: Boolean get() = isComputer
val SnakesSeat.local: Boolean get() = isLocal

val SnakesUi.currentSeat: Int get() = current
val SnakesUi.isBusy: Boolean get() = busy
val SnakesUi.winnerSeat: Int get() = winner
val SnakesUi.failureCause: FailureCause? get() = notice
val SnakesUi.closed: Boolean get() = phase == Phase.CLOSED
val SnakesUi.paused: Boolean get() = phase != Phase.PLAYING
val SnakesUi.disconnected: Boolean get() = reconnecting

/** The seats out of the game (left, eliminated), drawn faded. */
val SnakesUi.stops: List<Boolean> get() = seats.map { !it.active }

/** A local person may roll now. */
fun SnakesUi.canRoll(): Boolean = isLocalCountdownExpired()
fun SnakesUi.canAct(): Boolean = isLocalCountdownExpired()
