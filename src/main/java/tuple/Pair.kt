package tuple

/** A pair of values, as the Java sound tables build them. */
data class Pair<out A, out B>(@JvmField val first: A, @JvmField val second: B)
