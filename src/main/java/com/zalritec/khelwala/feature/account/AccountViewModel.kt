package com.zalritec.khelwala.feature.account

import android.content.Context
import androidx.lifecycle.ViewModel
import app.account.screen.AccountInitAction
import app.account.screen.AccountState
import app.account.screen.CreateRoomIntent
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
    private val preferencesDataStore: PreferencesStore,
    private val authRepository: AuthRepository,
    private val localeManager: LocaleManager,
    private val friendsRepository: FriendsRepository,
    @ApplicationContext private val context: Context,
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
            onCreate = { AccountInitAction() }
        )
}
