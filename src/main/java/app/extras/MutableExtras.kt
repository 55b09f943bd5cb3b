/*
 * An extras set that starts as a copy of the given extras and can then be changed key by key.
 */
package app.extras

class MutableExtras(initialExtras: CreationExtras = EmptyExtras) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    operator fun <T> set(
        key: Key<T>,
        value: T
    ) {
        map[key] = value
    }
}
