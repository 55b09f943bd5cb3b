/*
 * Returns the home state to its reset value in one reducer step.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun HomeViewModel.ResetState(): Any? = intent {
    reduce { HomeStateChange.Reset }
}
