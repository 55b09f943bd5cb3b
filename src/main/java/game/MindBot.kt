/*
 * Immutable bot profile: identity, rating, tier, a colour tint held as a Long, and stat values.
 */
package game

data class MindBot(
        val id: String,
        val name: String,
        val rating: Int,
        val tier: Difficulty2,
        val tint: Long,
        val funFact: Int,
        val speed: Int,
        val accuracy: Int,
        val memory: Int,
        val rosterSlot: Int
)
