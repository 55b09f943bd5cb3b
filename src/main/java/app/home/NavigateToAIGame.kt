/*
 * Home event that wraps an AIGameResult, with data-class value equality.
 */
package app.home

import com.zalritec.khelwala.core.model.AIGameResult

data class NavigateToAIGame(val aiGameResult: AIGameResult) : HomeEvent()
