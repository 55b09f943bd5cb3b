/*
 * Holds a mutex value and a mutable subscriber that starts as null.
 */
package app.session2

data class Dependency(
    val mutex: R3.d_2,
    var subscriber: y1.j_2? = null
)
