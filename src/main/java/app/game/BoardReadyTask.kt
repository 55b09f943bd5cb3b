/*
 * Runs the board-ready check on the UI thread using three shared boolean refs; the variant comes
 * only from constructor argument order, where activity-first gives kind 0 and flag-first gives
 * kind 1.
 */
package app.game

import com.zalritec.khelwala.core.game.GameActivity
import kotlin.jvm.internal.Ref

class BoardReadyTask private constructor(
    private val kind: Int,
    private val firstRef: Ref.BooleanRef,
    private val activity: GameActivity,
    private val secondRef: Ref.BooleanRef,
    private val thirdRef: Ref.BooleanRef,
) : Runnable {

    // Hides the overlay before checking whether the board is ready.
    constructor(
        activity: GameActivity,
        firstRef: Ref.BooleanRef,
        secondRef: Ref.BooleanRef,
        thirdRef: Ref.BooleanRef,
    ) : this(0, firstRef, activity, secondRef, thirdRef)

    /**
     * Flag-first order selects kind 1, which skips hiding the overlay.
     */
    constructor(
        firstRef: Ref.BooleanRef,
        activity: GameActivity,
        secondRef: Ref.BooleanRef,
        thirdRef: Ref.BooleanRef,
    ) : this(1, firstRef, activity, secondRef, thirdRef)

    override fun run() {
        val third = thirdRef
        val second = secondRef
        val game = activity
        val first = firstRef
        when (kind) {
            0 -> {
                game.hideOverlay()
                // The overlay is hidden unconditionally, before the check runs, whatever the check
                // then decides.
                GameActivity.checkBoardReady(game, first, second, third)
            }

            1 -> GameActivity.checkBoardReady(game, first, second, third)
        }
    }
}
