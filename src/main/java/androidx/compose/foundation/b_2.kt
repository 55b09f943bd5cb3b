@file:JvmName("b_2Kt")
package androidx.compose.foundation

/**
 * Arithmetic and string building the compiler outlined out of the app's classes (R8 put it under this name):
 * the hash step, a value before a suffix.
 */
object b_2 {
    /** (b + a's hash) * m. */
    @JvmStatic
    fun c(a: Int, b: Int, m: Int): Int = (b + Integer.hashCode(a)) * m

    /** [sb] with [f] and then [s]. */
    @JvmStatic
    fun o(f: Float, s: String, sb: StringBuilder): String = sb.append(f).append(s).toString()

    /** [s] followed by [value]. */
    @JvmStatic
    fun r(value: Long, s: String): String = s + value
}
