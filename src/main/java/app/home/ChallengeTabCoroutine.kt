/*
 * Switches the challenge tab by storing the given period in home state; no other field changes.
 */
package app.home

import com.zalritec.khelwala.domain.repository.ChallengePeriod
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<HomeState, HomeEvent>.challengeTabCoroutine(period: ChallengePeriod) { reduce { state.copy(challengeTab = period) } }
