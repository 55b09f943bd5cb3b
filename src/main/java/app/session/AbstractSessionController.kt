package app.session

import android.content.Context
import app.game.screen.ExtraTurn
import app.game.screen.Ladder
import app.game.screen.Move
import app.game.screen.Overshoot
import app.game.screen.Rolled
import app.game.screen.Snake
import app.game.screen.SnakesState
import app.game.screen.ThreeSixes
import app.game.screen.TurnEvent
import java.nio.ByteBuffer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.game3.ConnectionMode
import app.game3.FailureCause
import app.game3.Phase
import app.game3.UiState

/**
 * Every update method below expects state to hold the MutableStateFlow made by the ConnectionMode
 * constructor; after any other constructor the casts to MutableStateFlow fail.
 */
abstract class AbstractSessionController {
    @JvmField
    var state: Any? = null

    @JvmField
    var config: Any? = null

    constructor(route: String, arguments: List<*>) {
        // Here state and config keep the route and its arguments as they were passed.
        state = route
        config = arguments
    }

    constructor(context: Context) {
        // Only state is set; config stays null.
        state = context
    }

    constructor(mode: ConnectionMode) {
        // The starting UiState is in Phase.CONNECTING with empty lists and zeroed counters.
        val flow = MutableStateFlow(
            UiState(
                mode, Phase.CONNECTING, emptyList(), emptyList(), 0, 1, false, false, -1, null, 0L, 0L, 0, 3, 0L,
                null, null, 0, 0, null, 0, -1, 0, 0, 0, null, 1, false, 0L
            )
        )
        state = flow
        // config gets a read-only view of the same flow, so observers see every update made
        // through state.
        config = flow.asStateFlow()
    }

    constructor()

    /** The snakes sessions' state: the flow that the mode constructor makes. */
    @Suppress("UNCHECKED_CAST")
    val _state: MutableStateFlow<UiState> get() = state as MutableStateFlow<UiState>

    /**
     * This returns the same mutable flow as _state; it is not read-only.
     */
    val uiState: MutableStateFlow<UiState> get() = _state

    /** Play again: the local session starts a new game. */
    open fun pause() {}

    /** Leaving the game: an online session tells its room first. */
    open fun leave() = release()

    /** The online session's roll; the local one rolls in [stop]. */
    open fun roll() {}

    companion object {
        @JvmStatic
        fun replaceListValue(list: List<Int>, position: Int, value: Int): ArrayList<Int> =
            list.mapIndexedTo(ArrayList<Int>(list.size)) { m, n ->
                if (m == position) value else n
            }

        // Lays out the AAD and the ciphertext, each zero-padded to 16 bytes, followed by both lengths.
        @JvmStatic
        fun buildMacInput(input1: ByteArray, input2: ByteBuffer): ByteArray {
            // This rounds the first array's length up to a multiple of 16, so 13 bytes become 16
            // and 32 bytes stay 32.
            val n1 = if (input1.size % 16 == 0) input1.size else input1.size + 16 - input1.size % 16
            // The length is read before put consumes the buffer's remaining bytes and advances its
            // position.
            val n2 = input2.remaining()
            val n3 = if (n2 % 16 == 0) n2 else n2 + 16 - n2 % 16
            // For 13 bytes and 20 remaining bytes the result is 16 + 32 + 16 = 64 bytes, with the
            // padding left as zeros.
            return java.nio.ByteBuffer
                .allocate(n1 + n3 + 16)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .apply {
                    put(input1)
                    position(n1)
                    put(input2)
                    position(n1 + n3)
                    // The two lengths are stored as little-endian longs taken from the unpadded
                    // sizes, not from n1 and n3.
                    putLong(input1.size.toLong())
                    putLong(n2.toLong())
                }
                .array()
        }
    }

    open fun setErrorState(cause: FailureCause, message: String?) {
        val observable = state as MutableStateFlow<UiState>
        // Retry until the update is applied to an unchanged state.
        while (true) {
            val old = observable.value
            val previous = old as UiState
            // Incrementing noticeSeq makes the new value differ even when the same cause and
            // message repeat, so collectors still see a change.
            if (observable.compareAndSet(old, previous.copy(
                    notice = cause,
                    noticeName = message,
                    noticeSeq = previous.noticeSeq + 1
                ))) break
        }
    }

    /**
     * One ladder or snake jump takes about 1060 ms: a 160 ms lead-in, then the jump and its
     * notice, then a 900 ms hold.
     */
    open suspend fun updateState(seat: Int, from: Int, to: Int, cause: FailureCause) {
        delay(160L)
        val observable = state as MutableStateFlow<UiState>
        while (true) {
            val old = observable.value as UiState
            // Only the jumping seat's shown square changes; from is only recorded in jumpFrom.
            val shown = replaceListValue(old.shown, seat, to)
            val newState = old.copy(
                shown = shown,
                jump = cause,
                jumpSeq = old.jumpSeq + 1,
                jumpSeat = seat,
                jumpFrom = from,
                jumpTo = to
            )
            if (observable.compareAndSet(old, newState)) {
                // The notice is published as a separate update after the jump succeeds, so
                // collectors see the jump first and the notice second.
                setErrorState(cause, null)
                delay(900L)
                break
            }
        }
    }

    /**
     * By default leave calls release and release calls close, so overriding close alone covers all
     * three.
     */
    open fun release(): Unit = close()

    open fun onReset(): Unit = Unit

    open fun start() {}

    open fun stop() {}

    open fun refresh() {}

    open fun close() {}

    open suspend fun collectActions(events: List<TurnEvent>, replay: SnakesState) {
        val observable = state as MutableStateFlow<UiState>
        while (true) {
            val old = observable.value as UiState
            // busy stays true for the whole replay and is cleared only by the final sync.
            if (observable.compareAndSet(old, old.copy(busy = true, turnEndsAt = 0L))) break
        }

        for (event in events) {
            when (event) {
                is Rolled -> {
                    while (true) {
                        val old = observable.value as UiState
                        // Seat, rolling flag and diceSeq change first; the face value appears 620
                        // ms later, so a Rolled event takes about 800 ms.
                        if (observable.compareAndSet(old, old.copy(current = event.seat, rolling = true, diceSeq = old.diceSeq + 1))) break
                    }
                    delay(620L)
                    while (true) {
                        val old = observable.value as UiState
                        if (observable.compareAndSet(old, old.copy(dice = event.value, rolling = false))) break
                    }
                    delay(180L)
                }

                // Moves the piece one square at a time.
                is Move -> event.path.forEach { step ->
                    while (true) {
                        val old = observable.value as UiState
                        val shown = replaceListValue(old.shown, event.seat, step)
                        // stepSeq increases once per square, so a path of three squares gives
                        // three updates and about 600 ms of delay.
                        if (observable.compareAndSet(old, old.copy(shown = shown, stepSeq = old.stepSeq + 1))) break
                    }
                    delay(200L)
                }

                is Ladder -> updateState(event.seat, event.from, event.to, FailureCause.LADDER)
                is Snake -> updateState(event.seat, event.from, event.to, FailureCause.SNAKE)
                is ExtraTurn -> setErrorState(FailureCause.SIX, null)
                is Overshoot -> {
                    setErrorState(FailureCause.OVERSHOOT, null)
                    delay(500L)
                }
                is ThreeSixes -> {
                    setErrorState(FailureCause.THREE_SIXES, null)
                    delay(500L)
                }
                else -> Unit
            }
        }

        // Syncs the shown positions and seats with the final game state.
        while (true) {
            val old = observable.value as UiState
            // The replay's positions replace all shown positions, which corrects any drift left by
            // the step animation.
            val shown = replay.players.map { it.position }
            val seats = old.seats.mapIndexed { m, seat ->
                seat.copy(
                    active = replay.players.getOrNull(m)?.active ?: seat.active
                )
            }
            val newState = old.copy(
                seats = seats,
                shown = shown,
                current = replay.currentSeat,
                busy = false,
                winner = replay.winner
            )
            if (observable.compareAndSet(old, newState)) break
        }
    }
}
