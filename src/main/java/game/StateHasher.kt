package game

/**
 * FNV-1a over 64 bits: each value fed to [update] goes in as its eight bytes, low byte first. [hash] starts at the
 * offset basis; the carrom room session and the stand-in server hash the board the same way.
 */
class StateHasher {
    var hash: Long = -3750763034362895579L

    fun update(value: Long) {
        for (i in 0 until 8) {
            hash = (hash xor ((value ushr (8 * i)) and 0xff)) * 1099511628211L
        }
    }
}
