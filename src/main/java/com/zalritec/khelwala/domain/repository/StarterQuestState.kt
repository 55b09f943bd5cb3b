/*
 * Starter quest progress: the list of won games, plus completion and claimed flags.
 */
package com.zalritec.khelwala.domain.repository

data class StarterQuestState(val wonGames: List<String>, val complete: Boolean, val claimed: Boolean)
