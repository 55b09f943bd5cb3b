/*
 * Flags engagement as loading, then posts the streak reminder again if an engagement is already
 * held in state.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun HomeViewModel.ResumeEngagement(): Any? = intent {
    reduce { HomeStateChange.StartEngagementLoading }
    state.engagement?.let { postStreakReminder(this, it) }
}
