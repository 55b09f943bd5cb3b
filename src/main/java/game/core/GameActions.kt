package game.core

/** What a player or the room's clock asks of the offline room engine ([app.core.TaggedHolder.advanceGame]). */
sealed class GameAction

/** [userId] rolls the dice. */
data class RollAction(val userId: String) : GameAction()

/** [userId] moves its pawn [pieceId] (0-3) by the rolled value. */
data class MoveAction(val userId: String, val pieceId: Int) : GameAction()

/** [userId] gives up its turn. */
data class SkipAction(val userId: String) : GameAction()

/** [userId] leaves a running game. */
data class ForfeitAction(val userId: String) : GameAction()

/** The room's clock ticks (the game starts once every board is loaded). */
object GameTick : GameAction()

/** A deadline of the room passed (a turn, a bot's delay or the game clock). */
object TimerExpired : GameAction()

/** The room after an action, with the events to send. */
class AdvanceResult(val room: GameRoom2, val events: List<GameEvent>)
