/*
 * Immutable record of one finished offline game, held until it can be delivered.
 */
package offline

data class OfflineResult(
    val clientId: String,
    val gameType: String,
    val mode: String,
    val won: Boolean,
    val players: Int,
    val finishedAt: Long,
    val durationSec: Int,
)
