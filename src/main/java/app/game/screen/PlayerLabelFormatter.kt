/*
 * Turns a player into a text label that ends in a bot marker. Kind 0 takes a (name, isComputer)
 * pair, and any other kind takes a number and gives "Computer N~1".
 */
package app.game.screen

class PlayerLabelFormatter(private val kind: Int) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        return when (kind) {
            0 -> {
                val (first, second) = value as Pair<*, *>
                // Both casts throw if the value is not a Pair of String and Boolean. The name's |
                // and ~ become spaces, so ("A~B", true) gives "A B~1".
                val name = first as String; val computer = second as Boolean
                (name.replace("|", " ").replace("~", " ")) + if (computer) "~1" else "~0"
            }
            else -> "Computer ${(value as Number).toInt()}~1"
        }
    }

    companion object {
        val PAIR_FORMATTER = PlayerLabelFormatter(0)
        val COMPUTER_FORMATTER = PlayerLabelFormatter(1)
    }
}
