package com.zalritec.khelwala.feature.account

import android.content.Context
import androidx.lifecycle.ViewModel
import app.account.screen.AccountInitAction
import app.account.screen.AccountState
import app.account.screen.CreateRoomIntent
import app.account.screen.UpdateDisplayNameAction
import app.account.screen.ViewModelActionLambda
import app.account.screen.ViewModelUriLambda
import app.account.screen.changeLanguage
import app.account.screen.removeAvatar
import app.account.screen.reportPlayer
import app.account.actions.BoardUpdateScope
import android.net.Uri
import org.orbitmvi.orbit.syntax.simple.intent
import app.bot.LocaleManager
import app.auth2.PreferencesStore
import com.zalritec.khelwala.domain.repository.AuthRepository
import com.zalritec.khelwala.domain.repository.FriendsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

/**
 * The application context is injected so this view model, which outlives configuration changes,
 * never holds an Activity.
 */
@HiltViewModel
class AccountViewModel @Inject constructor(
    val preferencesDataStore: PreferencesStore,
    val authRepository: AuthRepository,
    private val localeManager: LocaleManager,
    val friendsRepository: FriendsRepository,
    @ApplicationContext val context: Context,
) : ViewModel(), ContainerHost<AccountState, CreateRoomIntent> {

    /**
     * Arguments are positional, so their order must match AccountState's constructor; reordering
     * its parameters would silently shift same-typed values.
     */
    override val container: Container<AccountState, CreateRoomIntent> =
        container(
            initialState = AccountState(
                "", "", null, true, true, "en", false, false, false, false,
                emptyList(), false, false, null
            ),
            onCreate = { AccountInitAction(this@AccountViewModel)(this) }
        )

    val preferencesStore get() = preferencesDataStore
    val blockRepo get() = friendsRepository

    /** Saves [name] as the display name (already checked: 2 to 20 of A-Z, a-z, 0-9 and _). */
    fun updateAction(name: String) = intent { UpdateDisplayNameAction(this@AccountViewModel, name)(this) }

    /** Uploads the picked image as the avatar; a cancelled pick (null) does nothing. */
    fun updateUserAvatar(uri: Uri?) = ViewModelUriLambda(1, this)(uri)

    fun removeAvatar() = intent { removeAvatar(this@AccountViewModel) }

    /** Saves the language, asks to come back to this screen, and switches the app's locale. */
    fun changeLanguage(languageCode: String) = intent { changeLanguage(this@AccountViewModel, languageCode) }

    /** Loads the blocked players for the sheet. */
    fun blockedUsersSection() = ViewModelActionLambda(0, this)()

    /** Deletes the account, after the user confirmed. */
    fun confirmDegradeToStoreOnly() = ViewModelActionLambda(1, this)()

    /** Reports [userId] for [reason], with an optional note; the outcome lands in reportStatus. */
    fun reportPlayer(userId: String, reason: BoardUpdateScope, note: String) = intent { reportPlayer(this@AccountViewModel, userId, reason, note) }
}
