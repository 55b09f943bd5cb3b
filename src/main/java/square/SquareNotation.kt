package square

object SquareNotation {
    /** "e2" gives 12 (rank * 8 + file); anything that is not a square gives -1. */
    fun parse(text: String): Int {
        if (text.length != 2) return -1
        val file = text[0] - 'a'
        val rank = text[1] - '1'
        if (file !in 0..7 || rank !in 0..7) return -1
        return rank * 8 + file
    }
}
