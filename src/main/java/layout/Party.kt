/*
 * Describes one burst configuration. Only the colors, the position and the emitter come from the
 * caller, and every other property has a fixed value. Hand-written equals, hashCode and toString
 * give it value semantics over all fourteen properties, emitter included. Two parties with the
 * same colors, position and emitter are therefore equal.
 */
package layout

import app.effects.Emitter
import geometry.Position
import shapes.CircleShape
import shapes.ParticleShape
import shapes.PieceType
import shapes.SquareShape

/**
 * The position argument is a RelativeOffset but is stored as a Position, so RelativeOffset must be
 * a Position subtype.
 */
class Party(
    colors: List<Int>,
    position: RelativeOffset,
    val emitter: Emitter,
) {
    val angle: Int = 0
    val spread: Int = 360
    val speed: Float = 0f
    val maxSpeed: Float = 30f
    val damping: Float = 0.9f
    val size: List<PieceType> = listOf(PieceType.PieceA, PieceType.PieceB, PieceType.PieceC)
    val colors: List<Int> = colors
    val shapes: List<ParticleShape> = listOf(CircleShape, SquareShape)
    val timeToLive: Long = 2000
    val fadeOutEnabled: Boolean = true
    val position: Position = position
    val delay: Int = 0
    /**
     * Each instance builds its own RotationConfig, so equality here depends on RotationConfig's
     * own equals.
     */
    val rotation: RotationConfig = RotationConfig()

    /**
     * Compares the same properties in the same order as hashCode, which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Party) return false
        if (angle != other.angle) return false
        if (spread != other.spread) return false
        // Float.compareTo treats NaN as equal to itself and 0.0f as different from -0.0f. That
        // matches Float.hashCode, which plain != comparison would not.
        if (speed.compareTo(other.speed) != 0) return false
        if (maxSpeed.compareTo(other.maxSpeed) != 0) return false
        if (damping.compareTo(other.damping) != 0) return false
        if (size != other.size) return false
        if (colors != other.colors) return false
        if (shapes != other.shapes) return false
        if (timeToLive != other.timeToLive) return false
        if (fadeOutEnabled != other.fadeOutEnabled) return false
        if (position != other.position) return false
        if (delay != other.delay) return false
        if (rotation != other.rotation) return false
        if (emitter != other.emitter) return false
        return true
    }

    override fun hashCode(): Int {
        var result = angle.hashCode()
        result = 31 * result + spread.hashCode()
        result = 31 * result + speed.hashCode()
        result = 31 * result + maxSpeed.hashCode()
        result = 31 * result + damping.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + colors.hashCode()
        result = 31 * result + shapes.hashCode()
        result = 31 * result + timeToLive.hashCode()
        // A Boolean adds 1 or 0. For example, with result r, fadeOutEnabled true gives 31·r + 1.
        result = 31 * result + (if (fadeOutEnabled) 1 else 0)
        result = 31 * result + position.hashCode()
        result = 31 * result + delay.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + emitter.hashCode()
        return result
    }

    /**
     * Lists the same fourteen properties that take part in equality.
     */
    override fun toString(): String =
        "Party(angle=$angle, spread=$spread, speed=$speed, maxSpeed=$maxSpeed, damping=$damping, size=$size, " +
            "colors=$colors, shapes=$shapes, timeToLive=$timeToLive, fadeOutEnabled=$fadeOutEnabled, " +
            "position=$position, delay=$delay, rotation=$rotation, emitter=$emitter)"
}
