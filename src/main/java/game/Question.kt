/*
 * One arithmetic question; evaluate uses integer division and returns 0 for division by zero or an
 * unknown op.
 */
package game

data class Question(
    val a: Int,
    val b: Int,
    val op: String,
    val tier: Int
) {
    fun evaluate(): Int = when (op) {
        "+" -> a + b
        "-" -> a - b
        "x" -> a * b
        "/" -> if (b != 0) a / b else 0
        else -> 0
    }
}
