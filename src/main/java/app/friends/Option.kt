/*
 * Pairs a game type with a list of integer seat values.
 */
package app.friends

import com.zalritec.khelwala.core.model.GameType

data class Option(val game: GameType, val seats: List<Int>)
