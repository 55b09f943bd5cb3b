/*
 * Holds the leaderboard screen's state in an Orbit container that starts on the weekly period and
 * loads once when the container is created. Loads go through refresh, which keeps at most one load
 * running by cancelling the previous job before launching LoadLeaderboardAction. Period changes
 * run SelectPeriodAction inside an Orbit intent.
 */
package com.zalritec.khelwala.feature.leaderboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.core.model.LeaderboardPeriod
import com.zalritec.khelwala.domain.repository.LeaderboardRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.leaderboard.LeaderboardState
import app.leaderboard.LoadLeaderboardAction
import app.leaderboard.SelectPeriodAction
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import app.auth2.PreferencesStore

// LeaderboardViewModel.kt — cancels the in-flight refresh before starting a new one.
@HiltViewModel
class LeaderboardViewModel @Inject constructor(
    val repository        : LeaderboardRepository,
    private val preferencesDataStore : PreferencesStore,
) : ViewModel(),
    ContainerHost<LeaderboardState, Nothing> {

    /**
     * onCreate passes false, so the first load runs without the pull-to-refresh indicator.
     */
    override val container: Container<LeaderboardState, Nothing> = container(
        initialState = LeaderboardState(emptyList(), null, LeaderboardPeriod.WEEKLY, false, false, false, false),
        onCreate     = { refresh(false) },
    )

    /**
     * Holds only the most recently launched load, so refresh can cancel it.
     */
    private var refreshJob: Job? = null

    fun refresh(showRefreshing: Boolean) {
        // Cancelling first means overlapping refreshes cannot both write results; the newest call
        // wins.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            LoadLeaderboardAction(this@LeaderboardViewModel, showRefreshing).load()
        }
    }

    /**
     * Exposes the private preferences store under a second, read-only name.
     */
    val preferences get() = preferencesDataStore

    /** Shows [period]; choosing the shown one again does nothing. */
    fun selectPeriod(period: LeaderboardPeriod) =
        intent { with(SelectPeriodAction(period, this@LeaderboardViewModel)) { select() } }
}
