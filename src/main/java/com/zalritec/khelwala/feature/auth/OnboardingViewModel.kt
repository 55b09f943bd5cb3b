package com.zalritec.khelwala.feature.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import app.auth2.PreferencesStore
import app.onboarding.ButtonStyle
import app.onboarding.KeyFunctionRef
import com.zalritec.khelwala.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authRepository: AuthRepository,
    private val preferencesDataStore: PreferencesStore,
) : ViewModel(), ContainerHost<KeyFunctionRef, ButtonStyle> {

    /**
     * The arguments are positional and must keep KeyFunctionRef's parameter order; no onCreate
     * hook is given, so creating the container starts no work.
     */
    override val container: Container<KeyFunctionRef, ButtonStyle> =
        container(KeyFunctionRef(false, false, null, false))
}
