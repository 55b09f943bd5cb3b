package app.ralsatra

/*
 * The carrom model's other names: each concept is built once (Piece, Move, RulesEvent and its events, Side, Color,
 * Difficulty, BoardConstants2, BallSimulator/SimSnapshot) and the names its callers use point at it here.
 */

/** One striker shot (also the AI's candidate). */
typealias Shot = Piece

typealias Event = RulesEvent
typealias TableSide = Side
typealias Color2 = Color
typealias RalsatraDifficulty = Difficulty
typealias Level = Difficulty
typealias BoardConstants = BoardConstants2
typealias RalsatraBodies = BoardConstants2

// The rules' events under the names of the room session (wire tokens), the view model, the game session and the
// impact timeline.
typealias PocketShot = PocketEvent
typealias PlacedPiece = PocketEvent
typealias Foul = StrikerFoul
typealias Pocketed = QueenCovered
typealias PendingPenalty = QueenReturned
typealias Rebound = CoinReturned
typealias Miss = LastCoinReturned
typealias ShootAgain = ExtraTurn
typealias Cushion = ExtraTurn
typealias TurnTimeout = NextTurn
typealias TurnChanged = NextTurn
typealias Wall = GameWon

/** A candidate shot of the AI with its planning score. */
class ScoredShot(val shot: Piece, val score: Double)

/** The touch's meaning on the board: none, not yet decided, sliding the striker (on the bar or the board), aiming. */
enum class TouchMode { NONE, UNDECIDED, SLIDE_BOARD, SLIDE_AREA, AIM }

// Other names of the shot's members.
val Piece.placement: Int get() = position
val Piece.index: Int get() = position
val Piece.strength: Int get() = power
val Piece.force: Int get() = power

// Other names of the move's members.
val Move.after: RalsatraState get() = state
val Move.board: RalsatraState get() = state
/** Ticks of the shot, 600 to the second. */
val Move.seconds: Int get() = steps

// The snapshot's members as the renderer reads them: the tick and the mask of bodies on the board.
val SimSnapshot.timeMs: Int get() = time
val SimSnapshot.mask: Int get() = occupied

// The state's members under their wire names (RalsatraRoomSession, the hash) and the screen's names.
val RalsatraState.playerCount: Int get() = moveCount
val RalsatraState.x: LongArray get() = pocketedAt
val RalsatraState.y: LongArray get() = pieceTimes
val RalsatraState.pocketed: BooleanArray get() = occupied
val RalsatraState.queenTeam: Int get() = pieceLimit
val RalsatraState.queenOwner: Int get() = pieceLimit
val RalsatraState.winnerTeam: Int get() = winner
val RalsatraState.shotNumber: Int get() = shot
val RalsatraState.seatStatus: CoinStatus get() = queenStatus
/** The number of sides in play (4 gives each seat its own side). */
val RalsatraState.side: Int get() = moveCount
/** Coins of team [team]'s colour pocketed so far. */
fun RalsatraState.getScore(team: Int): Int = countColor(team)

// BoardConstants2's members under their other names: the striker's and a coin's radius.
val BoardConstants2.POCKET_EDGE: Long get() = pocketEdge
val BoardConstants2.strikerRadius: Long get() = pocketEdge
val BoardConstants2.corner_offset: Long get() = cornerOffset
val BoardConstants2.PIECE_RADIUS_BITS: Long get() = cornerOffset
fun BoardConstants2.sideBaseOffset(side: Side): Int = baseOffset(side)
fun BoardConstants2.addCoinPosition(listA: ArrayList<LongArray>, listB: ArrayList<LongArray>, toA: Boolean, offsetX: Long, offsetY: Long) =
    addSegment(listA, listB, toA, offsetX, offsetY)

/** The AI's score of a move, as the planner calls it. */
fun RalsatraAi.Companion.evaluate(before: RalsatraState, move: Move): Double = score(before, move)

/**
 * The striker's speeds, from ShotPhysics' friction loop: each tick a moving body's speed (board units per tick) loses
 * 0.2% and then ringRadius/65536; the striker leaves at (650 p² + 350 p)/1000 of pocketRadius/65536 per tick for
 * power p in 0..1, so [maxStrikeSpeed] is that speed at power 1000.
 */
object RalsatraEngine {
    val maxStrikeSpeed: Double = BoardConstants2.pocketRadius / 65536.0

    private val frictionFloor = BoardConstants2.ringRadius / 65536.0

    /** Board units a body travels from [speed] (units per tick) until the friction loop stops it. */
    fun stopDistance(speed: Double): Double {
        var distance = 0.0
        var v = speed
        while (v > 0.0) {
            distance += v
            v = v - 0.002 * v - frictionFloor
        }
        return distance
    }

    /** The speed (units per tick) whose [stopDistance] is [distance]: the inverse, by bisection. */
    fun speedFor(distance: Double): Double {
        var low = 0.0
        var high = 64.0
        repeat(40) {
            val mid = (low + high) / 2
            if (stopDistance(mid) < distance) low = mid else high = mid
        }
        return high
    }
}

/**
 * The AI planner's power model, from the same physics: [scaleLength] is the speed that carries a body [distance] board
 * units, [curve] the distance a speed carries it, [curveRange] the striker's top speed, and [curveScale] the share of
 * the striker's speed a coin takes in a full hit (ShotPhysics' impulse (1 + 0.88) × 150 / (150 + 55), the striker's and
 * a coin's masses).
 */
object PowerCurve {
    val curveScale: Double = 1.88 * 150.0 / 205.0
    val curveRange: Double get() = RalsatraEngine.maxStrikeSpeed

    fun scaleLength(distance: Double): Double = RalsatraEngine.speedFor(distance)

    fun curve(speed: Double): Double = RalsatraEngine.stopDistance(speed)
}

/**
 * What the friction loop takes from a speed each second (in board units per second): the floor
 * (ringRadius/65536 a tick, 600 ticks a second, squared for units per second per second) and 0.2% a tick of the speed
 * (×600); ImpactTimeline counts a bend above these as a contact.
 */
object CushionConstants {
    val offset: Double = BoardConstants2.ringRadius / 65536.0 * 600.0 * 600.0
    val factor: Double = 0.002 * 600.0
}

/** A spark over a hard hit, drawn for 280 ms: its start ([timeMs], render clock), board point and strength. */
class Spark(val timeMs: Long, val x: Float, val y: Float, val strength: Float)

/** The spark type as the screen and the renderer name it. */
typealias ButtonStyle = Spark

/** (a - b)·t + c: with c = b, a blend from b towards a by t. */
fun composer.ComposerHelpers.mixValue(a: Float, b: Float, t: Float, c: Float): Float = mix(a, b, t, c)

/** a·b·t + c: a spark's ring, from [c] out by a·b as t runs to 1. */
fun composer.ComposerHelpers.lerp(a: Float, b: Float, t: Float, c: Float): Float = a * b * t + c

/** The session's state flow as the activity's collector reads it. */
val <T> kotlinx.coroutines.flow.StateFlow<T>.flow: kotlinx.coroutines.flow.StateFlow<T> get() = this
