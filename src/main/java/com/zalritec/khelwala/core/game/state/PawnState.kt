/*
 * Holds an immutable snapshot of one pawn. Derived flags sort pathIndex into the main path (0–51)
 * or the home path (52–56), and a pawn can be captured only on the main path outside SAFE_ZONES.
 */
package com.zalritec.khelwala.core.game.state

data class PawnState(
    val id: Int,
    val playerId: String,
    val playerPosition: Int,
    val pathIndex: Int,
    val isInBase: Boolean,
    val isHome: Boolean,
    val gridX: Int,
    val gridY: Int
) {
    val isOnMainPath: Boolean get() = pathIndex in 0..51
    val isOnHomePath: Boolean get() = pathIndex in 52..56
    /**
     * For example, pathIndex 8 is in SAFE_ZONES, so this gives false; 9 gives true; any index
     * outside 0..51, such as 52, gives false.
     */
    val canBeKilled: Boolean get() = isOnMainPath && !isOnSafeZone

    companion object {
        val SAFE_ZONES = setOf(0, 8, 13, 21, 26, 34, 39, 47)
    }

    val isOnSafeZone: Boolean get() = pathIndex in SAFE_ZONES
}
