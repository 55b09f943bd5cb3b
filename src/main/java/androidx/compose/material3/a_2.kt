@file:JvmName("a_2Kt")
package androidx.compose.material3

/**
 * String building the compiler outlined out of the app's classes (R8 put it under this name): a builder, an int and a
 * suffix, as the snakes turn events' toString writes them.
 */
object a_2 {
    /** [sb] with [value] and then [suffix]. */
    @JvmStatic
    fun s(sb: StringBuilder, value: Int, suffix: String): String = sb.append(value).append(suffix).toString()
}
