package composer

/**
 * Arithmetic the compiler outlined out of the drawing and sound code (one helper where several classes
 * did the same sum).
 */
object ComposerHelpers {
    /** (a - b) * t + c: with c = b, a blend from b towards a by t. */
    @JvmStatic
    fun mix(a: Float, b: Float, t: Float, c: Float): Float = (a - b) * t + c

    /** (x * a + b) * c. */
    @JvmStatic
    fun smoothBump(x: Float, a: Float, b: Float, c: Float): Float = (x * a + b) * c

    /** The i-th ring's radius: (i * step + base) * scale. */
    @JvmStatic
    fun ringRadius(i: Int, step: Float, base: Float, scale: Float): Float = (i * step + base) * scale

    /** A panned sound's volume: from [min] to [max] by [pan], times [base]. */
    @JvmStatic
    fun panVolume(pan: Float, min: Float, max: Float, base: Float): Float = (min + (max - min) * pan) * base

    /** (b + a.hashCode()) * m, the float form of the hash step. */
    @JvmStatic
    fun hashFloat(a: Float, b: Int, m: Int): Int = (b + a.hashCode()) * m
}
