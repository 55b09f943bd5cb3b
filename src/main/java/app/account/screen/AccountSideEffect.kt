package app.account.screen

import android.net.Uri
import app.account.actions.BoardUpdateScope
import app.account.screen.AccountSideEffect.ShowErrorToast
import app.bot.ErrorResult
import app.bot.SuccessResult
import app.image.readAvatarBytes
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.AlreadyReportedException
import com.zalritec.khelwala.domain.repository.BlockedPlayer
import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

/** What the account view model asks the screen to do once (messages, navigation). */
sealed interface AccountSideEffect {
    data class ShowErrorToast(val messageId: Int) : AccountSideEffect
    data class ShowMessageRes(val id: Int) : AccountSideEffect
    data class ShowMessage(val message: String) : AccountSideEffect
    data class ShowError(val message: String) : AccountSideEffect
    data class SettingsAction(val message: String) : AccountSideEffect
    data class ShapeDrawing(val message: String) : AccountSideEffect
    data class OpenBrowser(val url: String) : AccountSideEffect
    data class LanguageChanged(val languageCode: String) : AccountSideEffect
    data object NavigateBack : AccountSideEffect
    data object NavigateToLogin : AccountSideEffect
    data object AccountDeleted : AccountSideEffect
}

/** The account view model's side-effect type, under the name the view model declares. */
typealias CreateRoomIntent = AccountSideEffect

/** A click action without arguments. */
typealias Action = () -> Unit

/** The account screen's way out: app/navigation's NavAction of the login kind. */
typealias NavAction = () -> Unit

/** The profile fields the screen shows, from the stored user and settings. */
data class AccountInfo(
    val displayName: String,
    val email: String?,
    val avatarUrl: String?,
    val notificationsEnabled: Boolean,
    val isDarkMode: Boolean,
    val language: String,
)

internal fun AccountState.applyAccountInfo(info: AccountInfo) = copy(
    userName = info.displayName,
    avatarUrl = info.avatarUrl,
    notificationsEnabled = info.notificationsEnabled,
    isDarkMode = info.isDarkMode,
    language = info.language,
)

/** One combined emission of the stored phone, onboarding flag and avatar. */
data class AccountFlowState(val phone: String?, val onboardingComplete: Boolean, val avatarFile: String?)

internal suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.loadBlockedUsers(viewModel: AccountViewModel) =
    LoadBlockedUsersAction(viewModel)(this)

internal suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.deleteAccount(viewModel: AccountViewModel) =
    DeleteAccountAction(viewModel)(this)

internal suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.unblockPlayer(viewModel: AccountViewModel, player: BlockedPlayer) {
    viewModel.unblockPlayer(player).join()
}

/** Reads the picked image, uploads it as the avatar and shows the new one. */
internal suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.uploadAvatar(viewModel: AccountViewModel, uri: Uri) {
    reduce { state.startPhotoUpdate() }
    val bytes = withContext(Dispatchers.IO, viewModel.loadAvatarBytes(uri))
    if (bytes == null) {
        reduce { state.stopPhotoUpdate() }
        postSideEffect(ShowErrorToast(R.string.photo_read_failed))
        return
    }
    when (val result = viewModel.authRepository.uploadAvatar(bytes)) {
        is SuccessResult -> reduce { state.setPhotoUrl(result.data.avatar) }
        is ErrorResult -> {
            Logger.error(result.exception, "Photo upload failed")
            reduce { state.stopPhotoUpdate() }
            postSideEffect(ShowErrorToast(R.string.onboarding_photo_failed))
        }
        else -> Unit
    }
}

/** Sends a report; a second report of the same player counts as already sent. */
internal suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.reportPlayer(
    viewModel: AccountViewModel,
    userId: String,
    reason: BoardUpdateScope,
    note: String,
) {
    reduce { state.copy(isReporting = true, reportStatus = null) }
    val result = viewModel.friendsRepository.reportUser(userId, reason.apiValue, note.trim().ifEmpty { null })
    val status = when {
        result is SuccessResult -> R.string.report_sent_success
        result is ErrorResult && result.exception is AlreadyReportedException -> R.string.report_already_sent
        else -> R.string.report_failed
    }
    reduce { state.copy(isReporting = false, reportStatus = status) }
}

/** Runs one value's transform for a latest-value collection (UiEventCollector's other kinds). */
@Suppress("UNCHECKED_CAST")
internal suspend fun CollectFlowBlock(transform: Any?, collector: Any?, value: Any?) =
    (transform as suspend FlowCollector<Any?>.(Any?) -> Unit).invoke(collector as FlowCollector<Any?>, value)
