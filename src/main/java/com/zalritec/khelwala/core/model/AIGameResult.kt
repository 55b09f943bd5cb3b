package com.zalritec.khelwala.core.model

/**
 * Result data for an AI game
 */
data class AIGameResult(
    val gameId: String,
    val roomId: String,
    val room: AIRoom,
    val aiSettings: AISettings
)
