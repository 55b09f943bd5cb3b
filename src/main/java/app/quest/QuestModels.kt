package app.quest

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

// The quest widgets' value types as Kotlin data classes: the Java copies (Burst.java, ConfettiPiece.java,
// StarterQuestState2.java) hold Offset and Color as packed longs, while every Kotlin caller passes
// Offset and Color and names the arguments.

/**
 * One confetti burst: a fresh [key] restarts the animation, [origin] is where it starts (root
 * coordinates), [xp] is the reward label it carries (none at 0), and [saved] tells the streak
 * celebration that a freeze kept the streak.
 */
data class Burst(
    val key: Long = System.nanoTime(),
    val origin: Offset = Offset.Zero,
    val xp: Int = 0,
    val saved: Boolean = false,
)

/** The confetti overlays take a [Burst]. */
typealias ConfettiParams = Burst

/** One confetti piece: launch angle (radians), speed, spin (degrees), colour, size in dp and the start (0..1) it waits for. */
data class ConfettiPiece(
    val angle: Float,
    val speed: Float,
    val spin: Float,
    val color: Color,
    val widthDp: Float,
    val heightDp: Float,
    val start: Float,
)

/** The starter quest as the card draws it: its nodes, the server's completion flag and the claimed flag. */
data class StarterQuestState2(
    val nodes: List<QuestNode>,
    val serverComplete: Boolean,
    val claimed: Boolean,
) {
    /** Number of nodes marked as won. */
    fun countCompletedNodes(): Int = nodes.count { it.won }
}

/** The moods of the little weather figure ([WeatherIcon]). */
enum class WeatherCondition { CHEER, PEEK_BELL, WORRY_SWEAT, WAVE }
