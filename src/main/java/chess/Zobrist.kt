package chess

import kotlin.random.Random

/**
 * Random keys XORed together into Board.hash. The seed is fixed so hashes are the same on every
 * run.
 */
object Zobrist {
    private val random = Random(0x5EED_C4E55L)

    /** Indexed by the square code (color shl 3 or type, up to 14) and square. */
    val pieceKeys = Array(16) { LongArray(64) { random.nextLong() } }
    /** Indexed by the file of the en passant square. */
    val enPassantKeys = LongArray(8) { random.nextLong() }
    /** Indexed by the whole 4-bit castling rights value. */
    val castlingKeys = LongArray(16) { random.nextLong() }
    /** Included while black is to move. */
    val sideKey = random.nextLong()
}
