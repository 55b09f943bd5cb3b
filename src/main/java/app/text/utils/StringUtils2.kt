/*
 * Wraps Kotlin's null-safe blank check for callers that expect a utility object.
 */
package app.text.utils

object StringUtils2 {
    /**
     * True for null, an empty string, or whitespace only, such as "  ".
     */
    fun isBlankString(s: String?): Boolean = s.isNullOrBlank()
}
