/*
 * Numbers the Ludo board positions for four colours and looks them up by colour name. Main-track
 * squares use 0 to 51, while each colour's home stretch sits in its own hundreds block. The name
 * lookups ignore case and return red's value for any unknown name.
 */
package com.zalritec.khelwala.core.model

object LudoConstants {
    const val RED_START = 0
    /**
     * Each turn square is two squares before that colour's start, wrapped around the 52-square
     * track, so red's is (0 - 2 + 52) mod 52 = 50.
     */
    const val RED_TURN = 50
    /**
     * Each base-to-finish span covers six values, e.g. 100..105, which matches HOME_PATH_SIZE.
     */
    const val RED_HOME_BASE = 100
    const val RED_FINISH = 105

    const val GREEN_START = 13
    const val GREEN_TURN = 11
    const val GREEN_HOME_BASE = 200
    const val GREEN_FINISH = 205

    const val YELLOW_START = 39
    const val YELLOW_TURN = 37
    const val YELLOW_HOME_BASE = 400
    const val YELLOW_FINISH = 405

    const val BLUE_START = 26
    const val BLUE_TURN = 24
    const val BLUE_HOME_BASE = 300
    const val BLUE_FINISH = 305

    const val MAIN_TRACK_SIZE = 52
    const val HOME_PATH_SIZE = 6

    val SAFE_POSITIONS = listOf(0, 8, 13, 21, 26, 34, 39, 47)

    fun isSafePosition(position: Int): Boolean {
        // Any position of 100 or more counts as safe, so every home-stretch and finish cell is
        // safe. For example, 8 and 203 are safe, but 9 is not.
        return SAFE_POSITIONS.contains(position) || position >= 100
    }

    fun getStartPosition(color: String): Int {
        return when (color.lowercase()) {
            "red" -> RED_START
            "green" -> GREEN_START
            "yellow" -> YELLOW_START
            "blue" -> BLUE_START
            else -> RED_START
        }
    }

    fun getTurnPosition(color: String): Int {
        return when (color.lowercase()) {
            "red" -> RED_TURN
            "green" -> GREEN_TURN
            "yellow" -> YELLOW_TURN
            "blue" -> BLUE_TURN
            else -> RED_TURN
        }
    }

    fun getHomeBase(color: String): Int {
        return when (color.lowercase()) {
            "red" -> RED_HOME_BASE
            "green" -> GREEN_HOME_BASE
            "yellow" -> YELLOW_HOME_BASE
            "blue" -> BLUE_HOME_BASE
            else -> RED_HOME_BASE
        }
    }

    fun getFinishPosition(color: String): Int {
        return when (color.lowercase()) {
            "red" -> RED_FINISH
            "green" -> GREEN_FINISH
            "yellow" -> YELLOW_FINISH
            "blue" -> BLUE_FINISH
            else -> RED_FINISH
        }
    }
}
