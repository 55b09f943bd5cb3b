/*
 * Iterates over one of several containers held as Any, with kind choosing how data is cast and how
 * index moves. The array constructors set kinds 2 to 5 and walk forward from zero. Kind 0 wraps an
 * ArrayInfo and counts index down from its size. Kind 1 and any other value are reached only
 * through the primary constructor and read a ReadOnlyList or an IndexedStore.
 */
package app.serial

import app.lists.ReadOnlyList
import app.serial.internal.ArrayInfo
import app.store.IndexedStore

open class ReadOnlyIterator(
    @JvmField
    val data: Any,
    @JvmField
    val kind: Int
) : Iterator<Any?> {
    @JvmField
    var index: Int = 0

    constructor(array: Array<Any?>) : this(array, 4)

    constructor(array: LongArray) : this(array, 5)

    constructor(array: FloatArray) : this(array, 3)

    constructor(array: DoubleArray) : this(array, 2)

    /**
     * Starting the countdown at info.size makes next() read positions in ascending order: with
     * size 3, the reads are at 3-3, 3-2 and 3-1, that is 0, 1 and 2, after which index is 0 and
     * hasNext is false.
     */
    constructor(info: ArrayInfo) : this(info, 0) {
        index = info.size
    }

    override fun hasNext(): Boolean {
        return when (kind) {
            0 -> index > 0
            1 -> index < (data as ReadOnlyList<*>).size
            2 -> index < (data as DoubleArray).size
            3 -> index < (data as FloatArray).size
            4 -> index < (data as Array<Any?>).size
            5 -> index < (data as LongArray).size
            else -> index < (data as IndexedStore).size()
        }
    }

    override fun next(): Any? {
        when (kind) {
            0 -> {
                val data = (data as ArrayInfo)
                return data.elements.get(data.size - index--)
            }

            1 -> {
                // Only this kind checks hasNext before reading; the array kinds rely on the bounds
                // exception instead.
                if (!hasNext()) throw NoSuchElementException()
                return (data as ReadOnlyList<*>)[index++]
            }

            2 -> {
                try {
                    return (data as DoubleArray)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    // Undoes the increment so that after a failed next() index is back at the
                    // array size and hasNext still reports false.
                    index--
                    throw NoSuchElementException(e.message)
                }
            }
            3 -> {
                try {
                    return (data as FloatArray)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    index--
                    throw NoSuchElementException(e.message)
                }
            }

            4 -> {
                try {
                    return (data as Array<*>)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    index--
                    throw NoSuchElementException(e.message)
                }
            }

            5 -> {
                try {
                    return (data as LongArray)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    index--
                    throw NoSuchElementException(e.message)
                }
            }
            else -> return (data as IndexedStore).valueAt(index++)
        }

    }
}
