/*
 * Display and behaviour settings for the AI opponent, with ready defaults.
 */
package com.zalritec.khelwala.core.model

data class AISettings(
    val displayName: String = "KhelWala AI",
    val avatar: String = "/user/user24.png",
    val difficulty: String = DIFFICULTY_HARD,
    val thinkingDelay: Int = 1000
) {
    companion object {
        /**
         * Allowed difficulty strings; the default matches AIRoom's aiDifficulty default of "hard".
         */
        const val DIFFICULTY_EASY = "easy"
        const val DIFFICULTY_MEDIUM = "medium"
        const val DIFFICULTY_HARD = "hard"
    }
}
