package maps

/** Maps built from [tuple.Pair]s, in order, for the Java sound tables. */
object MapUtils {
    @JvmStatic
    fun <K, V> mapOf(vararg pairs: tuple.Pair<K, V>): Map<K, V> = pairs.associateTo(LinkedHashMap()) { it.first to it.second }
}
