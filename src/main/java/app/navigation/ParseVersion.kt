package app.navigation

/** A dotted version name as numbers ("0.6.1" gives [0, 6, 1]); null when blank or a part isn't a number. */
internal fun parseVersion(name: String): List<Int>? {
    val trimmed = name.trim()
    if (trimmed.isEmpty()) return null
    return trimmed.split('.').map { it.toIntOrNull() ?: return null }
}
