/*
 * An extras set holding nothing, where every key lookup returns null.
 */
package app.extras

object EmptyExtras : CreationExtras() {
    override fun <T> get(key: Key<T>): T? = null
}
