package app.account.callbacks

/**
 * An in-app announcement banner (BannerNotification): one of the server's active notifications.
 * [actionUrl] is what the banner's action button hands on; [actionText] labels it.
 */
data class BannerData(
    val id: String,
    val title: String,
    val body: String,
    val type: BannerType,
    val actionText: String,
    val actionUrl: String,
)

/** The banner's look: each type has its colours and icon. */
enum class BannerType { INFO, SUCCESS, WARNING, PROMO, NEW }
