/*
 * Maps a list index to a value chosen by kind. Kinds 0, 2 and 4 pass the item to BoardComposables,
 * and other kinds return null.
 */
package app.friends

internal class IndexedItemLambda(val kind: Int, val items: ArrayList<Any?>) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return when (kind) {
            0 -> BoardComposables.itemKey(items[it])
            // This branch still indexes items, so an out-of-range index throws here too.
            1 -> {
                items[it]
                null
            }
            2 -> BoardComposables.itemType(items[it])
            3 -> {
                items[it]
                null
            }
            4 -> BoardComposables.itemContent(items[it])
            else -> {
                items[it]
                null
            }
        }
    }
}
