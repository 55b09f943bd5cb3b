/*
 * Hands device login for the given id to the auth repository and returns its result as is.
 */
package app.navigation

import app.bot.Result
import com.zalritec.khelwala.navigation.NavigationViewModel

internal suspend fun deviceLoginCall(
        viewModel: NavigationViewModel,
        deviceId: String
): Result<*> = viewModel.authRepository.deviceLogin(deviceId)
