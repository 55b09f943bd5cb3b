package app.bot

/**
 * A language with its code and display names.
 */
data class Language(
    val code: String,
    val nativeName: String,  // Display name in its own language
    val englishName: String  // Display name in English
)
