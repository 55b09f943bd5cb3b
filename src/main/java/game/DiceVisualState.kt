package game

/**
 * JODO settings of one level (Operators.OPERATORS): the operator [symbols] a row or column may
 * use, then three numbers that nothing in the tree reads yet. Going by their values per level
 * (4/1/20, 5/1/15, 6/2/12) they read as the blank cells, the smallest and the largest operand.
 */
class DiceVisualState(
    val symbols: List<String>,
    val blanks: Int,
    val minValue: Int,
    val maxValue: Int,
)
