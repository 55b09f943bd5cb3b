package util.arrays

object ArrayUtils {
    @JvmField
    val EMPTY_INTS: IntArray = intArrayOf()

    @JvmField
    val EMPTY_LONGS: LongArray = longArrayOf()

    @JvmField
    val EMPTY_OBJECTS: Array<Any> = arrayOf()

    /** Binary search over the first [size] elements; returns the index, or the inverted insertion point. */
    fun binarySearchInts(size: Int, array: IntArray, key: Int): Int {
        var result: Int
        var low: Int = 0
        // Only indices 0 until size are searched, and they must be sorted ascending. With size 0,
        // high is -1, the loop never runs and the result is -1.
        var high: Int = size - 1

        while (low <= high) {
            // ushr keeps mid non-negative even if low + high overflows Int.
            val mid: Int = (low + high).ushr(1)
            val `val`: Int = array[mid]

            if (`val` < key) {
                low = mid + 1
            } else if (`val` <= key) {
                return mid
            } else {
                high = mid - 1
            }
        }

        // inv() gives -(insertion point) - 1, always negative. For example, key 5 in [1, 3, 7]
        // ends with low 2 and returns -3.
        result = low.inv()

        return result
    }

    /** Binary search over the first [size] elements; returns the index, or the inverted insertion point. */
    fun binarySearchLongs(array: LongArray, size: Int, key: Long): Int {
        var result: Int
        var low: Int = 0
        var high: Int = size - 1

        while (low <= high) {
            val mid: Int = (low + high).ushr(1)
            val `val`: Long = array[mid]

            if (`val` < key) {
                low = mid + 1
            } else if (`val` <= key) {
                return mid
            } else {
                high = mid - 1
            }
        }

        result = low.inv()

        return result
    }
}
