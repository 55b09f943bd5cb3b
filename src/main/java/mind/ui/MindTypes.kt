// The mind games' shared types under the names their callers use: one state (MindUi), one seat (MindSeat),
// and the phase, mode and yaad-step enums, each written once.
package mind.ui

/** The one state of a mind duel (MindUi.kt). */
typealias MindUiState = MindUi
typealias GameState2 = MindUi
typealias GameState = MindUi

/** A seat of the duel (MindSeat.kt). */
typealias PlayerState2 = MindSeat
typealias PlayerState = MindSeat
typealias DuelPlayer = MindSeat

/** Where a duel stands: waiting for the room, counting down, playing, handing the device over, over, failed. */
enum class DuelPhase { WAITING, COUNTDOWN, PLAYING, HANDOFF, FINISHED, ERROR }

typealias GamePhase = DuelPhase
typealias GamePhase2 = DuelPhase

/** Against a bot, two players at one device, or online. */
enum class OpponentMode { VS_COMPUTER, PASS_AND_PLAY, ONLINE }

typealias ConnectionMode = OpponentMode
typealias GameMode = OpponentMode

/** A yaad round's step: before it, the pattern shown, the taps, then passed or failed. */
enum class CellStatus { WAIT, SHOW, INPUT, PASSED, FAILED }

/** The online session as the screen's voice chat takes it (GameSessionClient). */
typealias OnlineDuelHolder = GameSessionClient

/** A keypad key's handler (MindActionHandler kind 0 on the session). */
typealias KeyFunctionRef = (Char) -> Unit

/** The way back out of a mind screen (app/navigation's NavAction of the route). */
typealias NavAction = () -> Unit

/** The route's callback that opens a game of (game, online) (app/navigation's GameSeatLabelProvider kind 0). */
typealias GameSeatLabelProvider = (Any?, Any?) -> Unit
