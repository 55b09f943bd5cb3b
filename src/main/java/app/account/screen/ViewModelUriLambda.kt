/*
 * Callback taking one untyped value whose meaning depends on kind. Kind 0 expects a BlockedPlayer
 * and posts an intent to unblock it. Any other kind expects a nullable Uri and posts an avatar
 * upload only when it is non-null, so a null value does nothing.
 */
package app.account.screen

import android.net.Uri
import com.zalritec.khelwala.domain.repository.BlockedPlayer
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.intent

class ViewModelUriLambda(
    private val kind: Int,
    private val viewModel: AccountViewModel,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val blockedUser = value as BlockedPlayer
                viewModel.intent {
                    unblockPlayer(viewModel, blockedUser)
                }
            }

            else -> {
                val uri = value as Uri?
                if (uri != null) {
                    viewModel.intent {
                        uploadAvatar(viewModel, uri)
                    }
                }
            }
        }
    }
}
