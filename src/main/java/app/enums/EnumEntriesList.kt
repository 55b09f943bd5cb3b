/*
 * Read-only list view over an enum's entries array. get checks bounds before indexing.
 */
package app.enums

import java.io.Serializable

internal class EnumEntriesList<E : Enum<E>>(
    private val entries: Array<E>
) : AbstractList<E>(), EnumEntries<E>, Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: E): Int {
        // Uses the ordinal as the index and checks identity at that slot, giving O(1) lookup and
        // -1 when the slot holds another constant; lastIndexOf reuses this result.
        return if (entries.getOrNull(element.ordinal) === element) element.ordinal else -1
    }

    override fun lastIndexOf(element: E): Int = indexOf(element)

    override fun contains(element: E): Boolean = entries.getOrNull(element.ordinal) == element
}
