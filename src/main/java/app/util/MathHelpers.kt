package app.util

/** Arithmetic the compiler outlined out of the reconnect overlay. */
object MathHelpers {
    /** value * scale * factor + offset. */
    fun scaledOffset(value: Float, scale: Float, factor: Float, offset: Float): Float = value * scale * factor + offset

    /** (value * step + base) * scale. */
    fun lerpScaled(value: Float, step: Float, base: Float, scale: Float): Float = (value * step + base) * scale
}
