/*
 * Chooses between two composables by tag. Tag 0 shows BannerContent built from first, second and
 * message, but only when first is non-null. Every other tag passes the same three fields as
 * strings to KwAvatar at Dimens.navAvatarSize.
 */
package app.account.callbacks

import app.ui.game.SwitchInvoker
import app.ui.theme.Dimens
import androidx.compose.runtime.Composable
import java.io.Serializable
import app.ui.game.KwAvatar

/**
 * Tag 0 shows the banner content when a banner is present; any other tag shows an avatar.
 */
class BannerVisibilityLambda(
    val first: Any?,
    val second: Serializable,
    val message: Any?,
    val tag: Int
) {

    @Composable
    operator fun invoke(scope: Any?) {
        when (tag) {
            0 -> {
                // A null first renders nothing, and second and message are cast only after this
                // check.
                val banner = first as BannerData?
                if (banner != null) {
                    BannerContent(
                        banner,
                        second as SwitchInvoker,
                        message as (BannerData) -> Unit
                    )
                }
            }
            else -> {
                // Each field here must hold a String, otherwise the cast throws
                // ClassCastException.
                KwAvatar(
                    first as String,
                    second as String,
                    fallbackKey = message as String,
                    size = Dimens.navAvatarSize
                )
            }
        }
    }
}
