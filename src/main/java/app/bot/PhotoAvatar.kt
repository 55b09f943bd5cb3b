package app.bot

/**
 * A photo avatar: the [url] points at an image resource.
 */
data class PhotoAvatar(

    /** URL of the image. */
    val url: String

) : Avatar() {
    /**
     * The text includes the full URL.
     */
    override fun toString(): String = "Photo(url=$url)"
}
