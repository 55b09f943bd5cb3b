/*
 * Serializable outcome of a game: win, loss or draw.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class GameResult { WIN, LOSS, DRAW }
