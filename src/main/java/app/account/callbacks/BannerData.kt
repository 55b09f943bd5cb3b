package app.account.callbacks

/** The kinds of announcement banner; each has its own colours and icon. */
enum class BannerType { INFO, SUCCESS, WARNING, PROMO, NEW }

/** One announcement banner: its text, and the action its button opens. */
data class BannerData(
    val id: String,
    val type: BannerType,
    val title: String,
    val message: String,
    val actionText: String = "",
    val actionUrl: String = "",
) {
    /** The banner's text, as the compact banner shows it. */
    val body: String get() = message

    /** What the action hands on: the action's link. */
    val actionPayload: String get() = actionUrl
}
