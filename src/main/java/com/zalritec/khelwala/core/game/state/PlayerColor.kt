/*
 * Maps seat positions to player colors, and each color carries a Long hexValue.
 */
package com.zalritec.khelwala.core.game.state

enum class PlayerColor(val hexValue: Long) {
    RED(0xFFEF4444),
    GREEN(0xFF10B981),
    YELLOW(0xFFFFCC00),
    BLUE(0xFF3B82F6);

    companion object {
        /**
         * Seats go RED, GREEN, BLUE, YELLOW, which differs from the enum's declaration order, and
         * any other position falls back to RED.
         */
        fun forPosition(position: Int): PlayerColor = when (position) {
            0 -> RED
            1 -> GREEN
            2 -> BLUE
            3 -> YELLOW
            else -> RED
        }

        /**
         * In a two-player game, seat 0 gets RED and seat 1 gets BLUE, so the two players never
         * share a color; any other position yields RED.
         */
        fun forPosition2P(position: Int): PlayerColor = when (position) {
            0 -> RED
            1 -> BLUE
            else -> RED
        }
    }
}
