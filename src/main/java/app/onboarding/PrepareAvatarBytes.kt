/*
 * Reads the avatar image at a Uri into bytes using the view model's context, turning any failure
 * into a logged null.
 */
package app.onboarding

import android.net.Uri
import app.helpers.EmojiParser
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import logging.Logger

class PrepareAvatarBytes(
    private val viewModel: OnboardingViewModel,
    private val uri: Uri,
) {
    suspend operator fun invoke(): ByteArray? {
        val appContext = viewModel.context
        return try {
            EmojiParser.readAvatarBytes(appContext, uri)
        } catch (t: Throwable) {
            // Catching Throwable means even errors yield null, which PrepareAvatarIntent shows as
            // a toast.
            Logger.error(t, "Avatar image prepare failed")
            null
        }
    }
}
