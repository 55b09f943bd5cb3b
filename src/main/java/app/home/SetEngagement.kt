/*
 * Puts the given engagement into the home state through the EngagementLoaded reducer step.
 */
package app.home

import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun HomeViewModel.SetEngagement(
    engagement: Engagement,
): Any? = intent {
    reduce { EngagementLoaded(engagement) }
}
