package app.helpers

/** The image URL check under the name the game socket calls it by. */
object ApiConfig {
    fun isValidImageUrl(url: String?): Boolean = app.helpers.isValidImageUrl(url)
}
